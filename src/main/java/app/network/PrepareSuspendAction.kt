/*
 * Sends device data with PUT to the login endpoint and returns the LoginResult parsed from a
 * successful reply.
 */
package app.network

import android.util.Log
import app.alarm.billing.ApiClient as ApiService
import app.io.StreamUtils
import app.json.JsonFactory
import jp.taltevia.peacelite.models.AppDeviceModel
import jp.taltevia.peacelite.models.LoginResult

class PrepareSuspendAction(val service: ApiService, val model: AppDeviceModel) {

    fun run(): LoginResult {
        try {
            val rsp = service.client.sendPut("/api/appservice/login", this.model)
            val body = rsp.body
            if (rsp.isSuccessful) {
                val parser = JsonFactory.gson()
                val json = if (body != null) StreamUtils.toUtf8String(body.bytes()) else null
                return parser.fromJson(json, LoginResult::class.java)
            }
            // A 401 throws IllegalAccessException carrying the body text, and other failing
            // statuses throw UnsupportedOperationException. Both are logged and rethrown.
            if (rsp.code == 401) {
                throw IllegalAccessException(if (body != null) StreamUtils.toUtf8String(body.bytes()) else null)
            }
            throw UnsupportedOperationException()
        } catch (e: Exception) {
            Log.d(e.message, "$e")
            throw e
        }
    }

}
