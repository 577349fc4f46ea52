/*
 * Runs one of three actions when posted: it restarts the main screen as a fresh task, logs out, or
 * uploads the last known location through ApiClient. The location path works around the shared
 * ApiClient.client.authToken, so a token set by a live session is never overwritten.
 */
package app.action

import android.content.Intent
import android.location.Location
import app.alarm.billing.ApiClient
import services.LocationHelper
import jp.taltevia.peacelite.MainActivity
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.models.LocationModel
import prefs.LoginPrefs

/**
 * mode 0: メイン画面を起動する、1: ログアウトする、それ以外: 現在地を送信する
 */
class AppTaskRunnable(public val application: MyApplication, public val mode: Int) :
    Runnable {
    override fun run() {
        if (mode == 0) {
            val startappIntent = Intent(application, MainActivity::class.java)
            // NEW_TASK is required because the start comes from the application context, and
            // CLEAR_TASK drops the existing back stack so that MainActivity is left alone in it.
            startappIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // The current activity's intent extras are carried over to MainActivity; nothing is
            // copied when any link in the chain is null.
            application.currentActivity?.intent?.extras?.let { startappIntent.putExtras(it) }
            application.startActivity(startappIntent)
            // The login screen is finished only while it is still alive; a null loginActivity
            // passes both checks, but the safe call then does nothing.
            if (!(application.loginActivity?.isDestroyed() ?: false) && !(application.loginActivity?.isFinishing() ?: false)) application.loginActivity?.finish()

            return
        } else if (mode == 1) {
            application.logout(null)
            return
        }
        else {
            val apiClient = ApiClient

            // 未ログインの場合は保存済みのログイン情報を一時的に使う
            if (application.loginResult == null) {
                val loginInfo = LoginPrefs["login_info"]
                // With no session and no saved login info, nothing is sent and the token is never
                // touched.
                if (!loginInfo.isNullOrEmpty()) apiClient.client.authToken = loginInfo else {
                    return
                }
            }

            var location: Location? = null
            try {
                // An exception from reading the last location is treated like having no location.
                location = LocationHelper.lastLocation
            } catch (e: Exception) {
            }

            if (!(location == null)) {
                try {
                    val m = LocationModel()
                    m.latitude = location.latitude
                    m.longitude = location.longitude
                    // Send failures are swallowed, so the token reset below still runs.
                    apiClient.sendLocation(m)
                } catch (e: Exception) {

            }
            }
            // Remove the borrowed login info only when no session exists, so a live session
            // keeps its info; also when there was no location to send.
            if (application.loginResult == null) {
                apiClient.client.authToken = null
            }
        }
    }

}
