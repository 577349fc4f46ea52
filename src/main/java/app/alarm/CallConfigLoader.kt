/*
 * Fetches the call configuration on the IO dispatcher, then copies it into the view model's
 * LiveData on the caller's context.
 */
package app.alarm

import androidx.lifecycle.MutableLiveData
import app.alarm.billing.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadCallConfig(viewModel: AlarmSettingsViewModel2, api: ApiClient) {
    try {
        val model = withContext(Dispatchers.IO) { fetchCallConfig(api) }

        viewModel.customTime.value = model.callTime
        // Only callTimeType 1 counts as enabled, and isDirty mirrors that result.
        viewModel.alarmEnabled.value = model.callTimeType.toInt() == 1
        viewModel.isDirty = viewModel.alarmEnabled.value!!
        // A null callTimes leaves the current times untouched.
        if (model.callTimes != null) {
            viewModel.times.value = model.callTimes!!.map { MutableLiveData(it) }.toTypedArray()
        }
        viewModel.ignoreEnabled.value = model.ignoreType.toInt() != 0
    }
    finally {
        // isBusy is cleared even when the fetch throws; the exception still propagates.
        viewModel.isBusy.value = false
    }
}
