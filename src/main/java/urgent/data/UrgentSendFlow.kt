/*
 * Sends one urgent message with the device's position when one can be read. The location lookup
 * and the post both run on Dispatchers.IO, and the result is reported by ShowToast events on the
 * sender scope. The outer finally clears isBusy on every path, including a failed or cancelled
 * send.
 */
package urgent.data

import android.location.Location
import android.util.Log
import app.alarm.billing.ApiClient
import app.network.Analytics
import services.LocationHelper
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.models.UrgentDataModel
import jp.taltevia.peacelite.models.UrgentModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import urgent.data.UrgentDataViewModel as UrgentViewModel

internal suspend fun UrgentViewModel.sendUrgentFlow(sender: CoroutineScope, data: UrgentModel, message: UrgentDataModel.MessageModel, application: MyApplication, apiClient: ApiClient) {
    try {
        // The message is sent without a position if the location cannot be determined
        var location: Location? = null
        try {
            // Without an activity in front, the thrown error is caught below and no position is sent.
            location = withContext(Dispatchers.IO) { LocationHelper.currentLocation(application.currentActivity!!) }
        } catch (tr: Exception) {
            Log.d("Debug", tr.toString())
        }
        // A null location leaves both coordinates null in the sent model.
        data.latitude = location?.latitude
        data.longitude = location?.longitude

        var failed = false
        try {
            withContext(Dispatchers.IO) { apiClient.sendUrgentTask(data) }
            // The caption toast is dispatched only when sendUrgentTask returns without throwing;
            // any exception skips it and sets failed.
            Analytics.dispatch(sender, "ShowToast", message.Caption)
        } catch (e: Exception) {
            failed = true
        }
        if (failed) {
            Analytics.dispatch(sender, "ShowToast", "送信できませんでした。")
        }
    } finally {
        isBusy.setValue(false)
    }
}
