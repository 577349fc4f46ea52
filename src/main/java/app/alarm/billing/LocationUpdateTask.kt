/*
 * Runnable that stamps the answer with the device's current coordinates, read through the current
 * or else the top activity, and then sends it with ApiClient.sendAnswer.
 */
package app.alarm.billing

import android.app.Activity
import android.location.Location
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.models.AnswerModel
import services.LocationHelper

class LocationUpdateTask(
    private val application: MyApplication,
    private val answer: AnswerModel,
    private val callback: app.alarm.billing.ApiClient
) : Runnable {

    private val useLocation = true

    override fun run() {
        val callback = callback

        if (useLocation) {
            // Any exception, including a null topActivity when there is no current activity, gives
            // a null location, so the answer is still sent with null latitude and longitude.
            val loc: Location? = try {
                val act: Activity =
                    application.currentActivity ?: application.topActivity!!
                LocationHelper.currentLocation(act)
            } catch (e: Exception) {
                null
            }
            answer.latitude = loc?.latitude
            answer.longitude = loc?.longitude
        }

        try {
            callback.sendAnswer(answer)
        } catch (e: Exception) {
            if (application.loginResult == null) {
                callback.client.authToken = null
            }
        }
    }
}
