package urgent.data

import app.alarm.billing.ApiClient
import app.network.Analytics
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope
import urgent.data.UrgentDataViewModel as UrgentViewModel

internal suspend fun UrgentViewModel.loadUrgent(apiClient: ApiClient) {
    coroutineScope {
        // Only the request runs on IO. The values below are set back on the caller's context.
        val data = withContext(Dispatchers.IO) { requestUrgentData(apiClient) }
        canSend.value = data.CanSend
        items.value = data.Messages.toList()
        hasItems.value = data.Messages.size > 0

        // The message lists are still updated when sending is not allowed.
        if (!data.CanSend) {
            Analytics.dispatch(this, "ShowAlert", MyApplication.instance.resources.getString(R.string.app_error_notlogon))
        }
    }
}

/**
 * A load of the urgent page started by the page or by a pull on its list: isBusy is set while it
 * runs, and a failure goes to the retry page. A load or send already running makes it do nothing.
 */
class UrgentLoadAction(private val viewModel: UrgentViewModel, private val apiClient: ApiClient) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (viewModel.isBusy.value == true) {
            return
        }
        viewModel.isBusy.value = true
        try {
            viewModel.loadUrgent(apiClient)
        } catch (e: Exception) {
            Analytics.dispatch(scope, "ShowRetryPage")
        } finally {
            viewModel.isBusy.value = false
        }
    }
}
