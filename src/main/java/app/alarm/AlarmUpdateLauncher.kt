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
            // A null result skips only the alarm update. The success toast is still shown.
            result?.let { Analytics.dispatch(this, "SetAlarmTime", it.NextTime) }
            Analytics.dispatch(this, "ShowToast", "更新しました")
        } catch (e: Exception) {
            Log.d("debug", e.toString())
            Analytics.dispatch(this, "ShowToast", "更新に失敗しました")
        }
    }
}
