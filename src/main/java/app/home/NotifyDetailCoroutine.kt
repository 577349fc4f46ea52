/*
 * Loads the notify detail off the main thread and goes back a page when none arrives. Otherwise it
 * shows the greeting, clears the busy flag and then fetches the location on the IO dispatcher.
 */
package app.home

import app.alarm.billing.ApiClient
import app.network.Analytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.notifyDetailCoroutine(repository: ApiClient, viewModel: NotifyViewModel) =
    try {
        viewModel.notifyDetail = withContext(Dispatchers.Default) {
            fetchNotifyDetail(repository, viewModel)
        }
        if (viewModel.notifyDetail == null) {
            Analytics.dispatch(this, "BackPage")
        } else {
            viewModel.greetingDetail.value = viewModel.notifyDetail!!.Greet
            // Cleared before the location fetch so the page is usable while the location is
            // pending; finally clears it again on every exit.
            viewModel.getIsBusy().value = false

            viewModel.location = withContext(Dispatchers.IO) {
                fetchLocation()
            }
        }
    } finally {
        viewModel.getIsBusy().value = false
    }
