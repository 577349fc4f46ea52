package app.alarm.billing

import android.location.Location
import android.util.Log
import app.action.AppHolder
import jp.taltevia.peacelite.models.LocationModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.LoginPrefs

class LocationSyncCoroutine {

    suspend fun run(): D0.y_2 {
        val client = ApiClient
        val application = AppHolder.getApp()

        // The fetch runs on Dispatchers.Default.
        val location: Location? = withContext(Dispatchers.Default) {
            LocationFetchCoroutine().run()
        }

        // With no location, nothing is sent; the result is only logged.
        val message = if (location == null) {
            "Location null"
        } else {
            Log.d("Debug", "Location start")

            val locModel = LocationModel().apply {
                latitude = location.latitude
                longitude = location.longitude
            }

            // A null or empty token is refilled before the query, from the login result if
            // present, else from the stored "login_info".
            if (client.client.token == null || client.client.token == "") {
                Log.d("Debug", "Location set Token")
                client.client.token =
                    if (application.loginResult != null) application.loginResult!!.securityToken
                    else LoginPrefs.get("login_info")
            }

            withContext(Dispatchers.Default) {
                client.queryNotify(locModel)
            }

            "Location Lat: ${location.latitude}, Lon: ${location.longitude}"
        }

        Log.d("Debug", message)
        // Every path returns a new D0.y_2.
        return D0.y_2()
    }
}
