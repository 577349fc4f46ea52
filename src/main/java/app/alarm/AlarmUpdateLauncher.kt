/*
 * Asks the server for the next alarm time on the IO dispatcher, then sends a SetAlarmTime event
 * with that time and a toast that reports success or failure.
 */
package app.alarm

import app.network.Analytics
import android.util.Log
import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.models.CallConfigModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class AlarmUpdateLauncher(
    private val repository: ApiClient,
    private val callConfig: CallConfigModel
) {
    suspend operator fun invoke(
    ) = coroutineScope {
        try {
            val result = withContext(Dispatchers.IO) {
                requestNextTime(repository, callConfig)
            }
            // A null result (a status other than 200) updates no alarm and is shown as a failure.
            result?.let { Analytics.dispatch(this, "SetAlarmTime", it.NextTime) }
            Analytics.dispatch(this, "ShowToast", if (result != null) "更新しました" else "更新に失敗しました")
        } catch (e: Exception) {
            Log.d("debug", e.toString())
            Analytics.dispatch(this, "ShowToast", "更新に失敗しました")
        }
    }
}
