package urgent.data

import api.ApiClient
import common.Analytics
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal suspend fun UrgentViewModel.loadUrgent(apiClient: ApiClient) {
    coroutineScope {
        // Only the request runs on IO. The values below are set back on the caller's context.
        val data = withContext(Dispatchers.IO) { requestUrgentData(apiClient) }
        canSend.setValue(data.canSend)
        messages.setValue(data.messages.toList())
        hasMessages.setValue(data.messages.size > 0)

        // The message lists are still updated when sending is not allowed.
        if (!(data.canSend)) {
            Analytics.navigate(this, what = "ShowAlert", data = MyApplication.instance.resources.getString(R.string.app_error_notlogon))
        }
    }
}
