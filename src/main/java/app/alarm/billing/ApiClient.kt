/*
 * Wraps the app-service REST API behind one shared client: requests go out through client, and
 * status codes become a value, null, false or an exception. Most methods log an exception and
 * rethrow it, so callers still see every failure. client is a var built on first access of
 * ApiClient, so other code may reconfigure it; AlarmUpdateTask clears its cache.
 */
package app.alarm.billing

import android.util.Log
import app.io.StreamUtils
import app.json.JsonFactory
import app.network.ApiClient as RestClient
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.models.AlarmModel
import jp.taltevia.peacelite.models.AnswerModel
import jp.taltevia.peacelite.models.AppDeviceLocationModel
import jp.taltevia.peacelite.models.AppDeviceModel
import jp.taltevia.peacelite.models.AppLoginModel
import jp.taltevia.peacelite.models.ArticleModel
import jp.taltevia.peacelite.models.ContractModel
import jp.taltevia.peacelite.models.LocationModel
import jp.taltevia.peacelite.models.MessageModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import jp.taltevia.peacelite.models.LoginResult
import jp.taltevia.peacelite.models.NextTimeModel
import app.network.LoginSuspendAction
import app.network.PrepareSuspendAction

object ApiClient {

    /**
     * The server_url system property takes precedence, and the string resource is read only when
     * it is absent. In that case the application context must be available before anything first
     * touches ApiClient.
     */
    var client = RestClient().apply {
        this.baseUrl = System.getProperty("server_url") ?: MyApplication.appContext().getString(R.string.server_url)
    }

    /**
     * There is no try here, so any failure propagates without being logged; the trailing 1 in the
     * path is fixed.
     */
    fun getArticle(name: String): ArticleModel {
        return client.getJson(ArticleModel::class.java,
            "api/appservice/article/${name}/1")
    }


    fun getContract(): ContractModel? {
        // Logs and then rethrows the same exception.
        try {
            return client.getJson(ContractModel::class.java,
                "/api/appservice/contract/")
        } catch (ex: Exception) {
            Log.d(ex.message, ex.toString())
            throw ex
        }
    }

    /**
     * GET api/appservice/message/: this account's messages, newest first. Failures are logged and
     * rethrown.
     */
    fun getMessages(): Array<MessageModel> {
        try {
            return client.getJson(Array<MessageModel>::class.java, "api/appservice/message/")
        } catch (ex: Exception) {
            Log.d(ex.message, ex.toString())
            throw ex
        }
    }

    /**
     * Marks the message read on the server (PUT api/appservice/message/{MessageID}). Returns
     * whether the server took it; a 401 throws IllegalAccessException carrying the response body.
     */
    suspend fun notify(message: MessageModel): Boolean = withContext(Dispatchers.IO) {
        // The body runs on Dispatchers.IO, so a main-thread caller suspends instead of blocking.
        // Codes other than 401 return isSuccessful, so a 404, for example, yields false.
        try {
            val resp = client.sendPut("api/appservice/message/${message.MessageID}", message)
            if (resp.code == 401)
                throw IllegalAccessException(resp.body?.let { StreamUtils.readText(it.byteStream()) })
            resp.isSuccessful
        } catch (ex: Exception) {
            Log.d(ex.message, ex.toString())
            throw ex
        }
    }

    fun queryNotify(model: AppDeviceLocationModel): AlarmModel? {
        try {
            val resp =  client.sendPost("api/appservice/notify/query/", model)
            // Only exactly 200 parses the body into an AlarmModel. Any other code, 204 included,
            // gives null, which AlarmUpdateTask treats as no notification with the default delay.
            return if (resp.code == 200)
                JsonFactory.fromJson(
                    AlarmModel::class.java,
                        resp.body?.let { StreamUtils.readText(it.byteStream()) })
                else null
        } catch (ex: Exception) {
            Log.d(ex.message, ex.toString())
            throw ex
        }
    }

    fun sendAnswer(model: AnswerModel) {
        try {
            val resp = client.sendPatch(model)
            // A 2xx returns normally, a 401 throws IllegalAccessException with the body text, and
            // anything else throws UnsupportedOperationException. Both exceptions pass through the
            // catch, so they are logged before leaving.
            if (resp.isSuccessful) return
            if (resp.code == 401)
                throw IllegalAccessException(resp.body?.let { StreamUtils.readText(it.byteStream()) })
            else
                throw UnsupportedOperationException()
        } catch (ex: Exception) {
            Log.d(ex.message, ex.toString())
            throw ex
        }
    }

    fun sendLocation(model: LocationModel): Boolean {
        try {
            val resp = client.sendPut("/api/appservice/contract/location", model)
            // A 2xx gives true, a 401 throws with the body text, and any other code, such as 500,
            // gives false.
            if (resp.isSuccessful)
                return true
            if (resp.code == 401)
                throw IllegalAccessException(resp.body?.let { StreamUtils.readText(it.byteStream()) })
            return false
        } catch (ex: Exception) {
            Log.d(ex.message, ex.toString())
            throw ex
        }
    }

    /** POST login (or login/invite when [invite]); a 401 gives the invalid result. */
    fun login(model: AppLoginModel, invite: Boolean): LoginResult = LoginSuspendAction(invite, this, model).run()

    /** PUT login: moves the account to this device, with the token of the login just made. */
    fun registerDevice(model: AppDeviceModel): LoginResult = PrepareSuspendAction(this, model).run()

    /**
     * The next alarm time of this device (POST nexttime); null for any code other than 200.
     */
    fun getNextTime(model: AppDeviceModel): NextTimeModel? {
        // This is not wrapped in a try, so transport errors propagate without a log entry.
        val resp = client.sendPost("/api/appservice/nexttime", model)
        return if (resp.code == 200)
            JsonFactory.fromJson(NextTimeModel::class.java, resp.body?.let { StreamUtils.readText(it.byteStream()) })
        else null
    }
}
