/*
 * Posts login data to the login endpoint, or to its invite variant when invite is set, and turns
 * the reply into a LoginResult.
 */
package app.network

import android.util.Log
import app.alarm.billing.ApiClient as ApiService
import app.io.StreamUtils
import app.json.JsonFactory
import jp.taltevia.peacelite.models.AppLoginModel
import jp.taltevia.peacelite.models.LoginResult

class LoginSuspendAction(val invite: Boolean, val service: ApiService, val model: AppLoginModel) {

    fun run(): LoginResult {
        val url = if (invite) "/api/appservice/login/invite" else "/api/appservice/login"
        try {
            val rsp = service.client.sendPost(url, model)
            val body = rsp.body
            // A 2xx body is decoded as UTF-8 and parsed by Gson. A 401 maps to InvalidLoginResult,
            // and any other status throws UnsupportedOperationException.
            if (rsp.isSuccessful) {
                val parser = JsonFactory.gson()
                val json = if (body != null) StreamUtils.toUtf8String(body.bytes()) else null
                return parser.fromJson(json, LoginResult::class.java)
            }
            if (rsp.code == 401) {
                return LoginResult.InvalidLoginResult
            }
            throw UnsupportedOperationException()
        } catch (e: Exception) {
            Log.d(e.message, "$e")
            throw e
        }
    }

}
