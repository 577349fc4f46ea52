package urgent.data

import android.location.Location
import android.util.Log
import api.ApiClient
import common.Analytics
import common.LocationFetcher
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.models.UrgentDataModel
import jp.taltevia.peacelite.models.UrgentModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UrgentViewModel.sendUrgentFlow(sender: CoroutineScope, data: UrgentModel, message: UrgentDataModel.MessageModel, application: MyApplication, apiClient: ApiClient) {
    try {
        // The message is sent without a position if the location cannot be determined
        var location: Location? = null
        try {
            // Falls back to topActivity. If both are null, the thrown error is caught below and no
            // position is sent.
            location = withContext(Dispatchers.IO) { LocationFetcher.locate(application.currentActivity ?: application.topActivity!!) }
        } catch (tr: Exception) {
            Log.d("Debug", tr.toString())
        }
        data.latitude = location?.latitude
        data.longitude = location?.longitude

        var failed = false
        try {
            // Only an exception counts as failure. A false result still shows the caption toast.
            withContext(Dispatchers.IO) { apiClient.sendUrgentTask(data) }
            Analytics.navigate(sender, what = "ShowToast", data = message.caption)
        } catch (e: Exception) {
            failed = true
        }
        if (failed) {
            Analytics.navigate(sender, what = "ShowToast", data = "送信できませんでした。")
        }
    } finally {
        // This runs on every exit, including errors and cancellation, so the busy flag is always
        // cleared.
        isBusy.setValue(false)
    }
}
