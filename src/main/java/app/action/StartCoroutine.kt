/*
 * Drives app start-up: it pings the server until it answers, then logs this device in using the
 * token saved in LoginPrefs and opens the main screen on success. If the server stays unreachable
 * or login throws, it posts DispatchRunnable(5, app, "Start") on the current activity's UI thread.
 * If there is no saved token or the login is invalid, it hands over to activity.handleDeepLink().
 */
package app.action

import android.os.Build
import app.alarm.billing.ApiClient
import app.startup.StartupTasks as Alarms
import app.dispatch.DispatchRunnable
import app.io.StreamUtils
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.StartActivity
import jp.taltevia.peacelite.models.AppDeviceModel
import jp.taltevia.peacelite.models.LoginResult
import app.json.JsonFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import prefs.LoginPrefs
import kotlin.coroutines.resume

suspend fun startCoroutine(activity: StartActivity) {
    coroutineScope {
        startLogin(activity)
    }
}


suspend fun startLogin(activity: StartActivity) {
    // サーバーへの疎通を、待ち時間を延ばしながら最大6回確認する
    var ok = withContext(Dispatchers.Default) {
        suspendCancellableCoroutine<Boolean> { cont ->
            for (i in 0..5) {
                val x: Long = i.toLong()
                // The wait grows quadratically: for i = 0..5 it is 0, 100, 400, 900, 1600 and 2500
                // ms. The first ping is immediate, and all six tries sleep at most 5.5 s in total.
                val wait:Long = x * x * 100
                if (wait > 0L) {
                    Thread.sleep(wait)
                }

                try {
                    val ret =
                        ApiClient.client.executeWithRetry(
                            ApiClient.client.client,
                            ApiClient.client.buildRequest(
                                "/api/appservice/ping"
                            ).build(),
                            true,
                            false
                        )

                    // Only HTTP 200 counts. Any other code, or an exception, moves on to the next
                    // try.
                    if (ret.code==200) {
                        cont.resume(true)
                        // Returning here ends the loop, so resume is called once; finishing the
                        // loop resumes with false instead.
                        return@suspendCancellableCoroutine
                    }
                }
                catch(ex: Exception) {
                }
            }

            cont.resume(false)
        }
    }

    if (!ok) {
        val app = MyApplication.instance
        val mainActivity = app.currentActivity
        mainActivity?.runOnUiThread(DispatchRunnable(5, app, "Start"))
        return
    }

    val loginInfo: String? = LoginPrefs["login_info"]
    if (loginInfo.isNullOrEmpty()) {
        activity.handleDeepLink()
        return
    }

    var user: AppDeviceModel = AppDeviceModel()
    user.DeviceName = Build.MODEL
    user.DeviceUniqueID = MyApplication.androidId

    val apiClient: ApiClient = ApiClient
    // The shared client sends the saved token with the login request and with everything after it.
    apiClient.client.authToken = loginInfo

    val alarms = Alarms.instance
    var preLogin: LoginResult? = null
    try {
        // awaitFcmToken runs inside the try, so its failure is handled like a login failure.
        user.AppMessageID = activity.awaitFcmToken()

        preLogin = withContext(Dispatchers.Default) {
            val response = apiClient.client.sendPost("/api/appservice/login/device", user)
            // A 401 or 403 becomes an invalid result and leads to handleDeepLink below. Any other
            // non-success code throws and ends in the catch, which posts the DispatchRunnable
            // instead.
            if (!response.isSuccessful) return@withContext when (response.code) {
                401, 403 -> {
                    LoginResult().apply { this.IsValid = false }
                }
                else -> {
                    throw UnsupportedOperationException()
                }
            }

            return@withContext JsonFactory.fromJson(
                LoginResult::class.java,
                response.body?.let { StreamUtils.readText(it.byteStream()) }
            )
        }

        // A valid, logged-in answer is not used directly. It is marked invalid and then replaced
        // by prepareAppSession's result, or by LoginResult.InvalidLoginResult when that is null.
        if (preLogin != null && preLogin.IsValid && preLogin.IsLogined) {
            preLogin.IsValid = false
            preLogin = alarms.prepareAppSession(MyApplication.instance, apiClient, user)
                ?: LoginResult.InvalidLoginResult
        }
    }
    catch(ex: Exception) {
        val app = MyApplication.instance
        val mainActivity = app.currentActivity
        mainActivity?.runOnUiThread(DispatchRunnable(5, app, "Start"))
        return
    }

    // A null result, whether from fromJson or from an invalid login, falls back to the deep-link
    // handling.
    if (preLogin == null || !preLogin.IsValid) {
        activity.handleDeepLink()
        return
    }

    // onLoginSucceeded runs before the main screen is started.
    alarms.onLoginSucceeded(preLogin, user)

    run {
        val app = MyApplication.instance
        val mainActivity = app.currentActivity

            // Mode 0 of AppTaskRunnable starts MainActivity as a fresh task; nothing happens if
            // there is no current activity.
            mainActivity?.runOnUiThread(AppTaskRunnable(app, 0))
    }
}
