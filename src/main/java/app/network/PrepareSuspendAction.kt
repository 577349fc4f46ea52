package app.network

import android.util.Log
import app.alarm.billing.ApiService
import app.io.StreamUtils
import app.json.JsonFactory
import jp.taltevia.peacelite.models.AppDeviceModel
import jp.taltevia.peacelite.models.LoginResult

class PrepareSuspendAction(val service: ApiService, val model: AppDeviceModel) {

    /**
     * sendPut passes autherr = false, so a 401 reaches this code instead of a SecurityException.
     */
    fun run(): LoginResult {
        try {
            val rsp = service.apiClient.sendPut("/api/appservice/login", this.model)
            val body = rsp.p
            if (rsp.b()) {
                val parser = JsonFactory.gson()
                val json = if (body != null) StreamUtils.toUtf8String(body.a()) else null
                return parser.b(LoginResult::class.java, json)
            }
            // The 401 body text becomes the exception message.
            if (rsp.m == 401) {
                throw IllegalAccessException(if (body != null) StreamUtils.toUtf8String(body.a()) else null)
            }
            // Any other unsuccessful code is unsupported.
            throw UnsupportedOperationException()
        } catch (e: Exception) {
            // Logged with the message as tag, then rethrown unchanged.
            Log.d(e.message, "$e")
            throw e
        }
    }

}
