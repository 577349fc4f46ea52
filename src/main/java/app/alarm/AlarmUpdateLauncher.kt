package app.alarm

import activityresult.AppNavigator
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
                NextTimeRequest(repository, callConfig)()
            }
            // A null result skips only the alarm update. The success toast is still shown.
            result?.let { AppNavigator.send(this, "SetAlarmTime", it.nextTime) }
            AppNavigator.send(this, "ShowToast", "更新しました")
        } catch (e: Exception) {
            Log.d("debug", e.toString())
            AppNavigator.send(this, "ShowToast", "更新に失敗しました")
        }
    }
}
