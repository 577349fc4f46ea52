/*
 * Fetches the current location on Dispatchers.Default and, when one is found, sends its
 * coordinates through ApiClient.queryNotify, first filling in the client's auth token if it is
 * unset. The outcome is only logged, e.g. "Location Lat: 35.0, Lon: 139.0" or "Location null", and
 * the returned worker result does not depend on it.
 */
package app.alarm.billing

import android.location.Location
import android.util.Log
import app.action.AppHolder
import androidx.work.ListenableWorker
import jp.taltevia.peacelite.models.AppDeviceLocationModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import prefs.LoginPrefs

class LocationSyncCoroutine {

    suspend fun run(): ListenableWorker.Result {
        val client = ApiClient
        val application = AppHolder.getApp()

        val location: Location? = withContext(Dispatchers.Default) {
            LocationFetchCoroutine().run()
        }

        val message = if (location == null) {
            "Location null"
        } else {
            Log.d("Debug", "Location start")

            val locModel = AppDeviceLocationModel().apply {
                latitude = location.latitude
                longitude = location.longitude
            }

            if (client.client.authToken == null || client.client.authToken == "") {
                Log.d("Debug", "Location set Token")
                // Prefers the in-memory login result's SecurityToken and falls back to the saved
                // "login_info" value; this runs only when the token is null or empty.
                client.client.authToken =
                    if (application.loginResult != null) application.loginResult!!.SecurityToken
                    else LoginPrefs.get("login_info")
            }

            withContext(Dispatchers.Default) {
                client.queryNotify(locModel)
            }

            "Location Lat: ${location.latitude}, Lon: ${location.longitude}"
        }

        Log.d("Debug", message)
        // Every path returns a new success result.
        return ListenableWorker.Result.Success()
    }
}
