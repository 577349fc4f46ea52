package app.alarm.billing

import android.util.Log
import common.RestClient
import json.JsonFactory
import streams.StreamUtils
import jp.taltevia.peacelite.models.AlarmModel
import jp.taltevia.peacelite.models.AnswerModel
import jp.taltevia.peacelite.models.AppDeviceLocationModel
import jp.taltevia.peacelite.models.ArticleModel
import jp.taltevia.peacelite.models.ContractModel
import jp.taltevia.peacelite.models.LocationModel

object ApiClient {

    /**
     * A var, so its cache can be cleared or the client replaced at runtime.
     */
    var client = RestClient().apply {
        this.baseUrl="https://stg01.service.example/v1/"
    }

    /**
     * Unlike the other calls, failures here reach the caller without being logged.
     */
    fun getArticle(name: String): ArticleModel {
        return client.get(ArticleModel::class.java,
            "api/appservice/article/${name}/1")
    }


    /**
     * Any exception is logged and rethrown, never turned into null.
     */
    fun getContract(): ContractModel? {
        try {
            return client.get(ContractModel::class.java,
                "/api/appservice/contract/")
        } catch (ex: Exception) {
            Log.d(ex.message, ex.toString())
            throw ex
        }
    }

    /**
     * Only HTTP 200 is parsed; any other status returns null, while transport errors are logged
     * and rethrown.
     */
    fun queryNotify(model: AppDeviceLocationModel): AlarmModel? {
        try {
            val resp =  RestClient.post(client, "api/appservice/notify/query/", model)
            return if (resp.code == 200)
                JsonFactory.instance().parse(
                    AlarmModel::class.java,
                        resp.body?.let { StreamUtils.readText(it.stream()) })
                else null
        } catch (ex: Exception) {
            Log.d(ex.message, ex.toString())
            throw ex
        }
    }

    fun sendAnswer(model: AnswerModel) {
        try {
            val resp = RestClient.postAnswer(client, model)
            if (resp.code == 401)
                throw IllegalAccessException(resp.body?.let { StreamUtils.readText(it.stream()) })
            else
                throw UnsupportedOperationException()
        } catch (ex: Exception) {
            Log.d(ex.message, ex.toString())
            throw ex
        }
    }

    /**
     * Returns true on success and false on other failures, except 401, which throws
     * IllegalAccessException carrying the response body.
     */
    fun sendLocation(model: LocationModel): Boolean {
        try {
            val resp = RestClient.update(client, "/api/appservice/contract/location", model)
            if (resp.isSuccessful())
                return true
            if (resp.code == 401)
                throw IllegalAccessException(resp.body?.let { StreamUtils.readText(it.stream()) })
            return false
        } catch (ex: Exception) {
            Log.d(ex.message, ex.toString())
            throw ex
        }
    }
}
