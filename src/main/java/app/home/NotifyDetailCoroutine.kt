package app.home

import app.alarm.billing.ApiClient
import app.util.Analytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * There is no catch, so exceptions propagate after finally clears the busy flag.
 */
suspend fun CoroutineScope.notifyDetailCoroutine(repository: ApiClient, viewModel: NotifyViewModel) =
    try {
        viewModel.notifyDetail = withContext(Dispatchers.Default) {
            fetchNotifyDetail(repository, viewModel)
        }
        if (viewModel.notifyDetail == null) {
            Analytics.navigator.navigate(this, "BackPage", null)
        } else {
            viewModel.greetingDetail.value = viewModel.notifyDetail!!.greet
            // Busy is cleared before the location fetch, so the screen is usable while location
            // loads.
            viewModel.getIsBusy().value = false

            viewModel.location = withContext(Dispatchers.IO) {
                fetchLocation()
            }
        }
    } finally {
        viewModel.getIsBusy().value = false
    }
