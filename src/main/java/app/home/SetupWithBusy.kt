/*
 * Sends the setup on the IO dispatcher, then clears the setup page's busy flag and opens the retry
 * page if the post failed. The scope itself is the sender of the retry message.
 */
package app.home

import app.alarm.billing.ApiClient
import app.network.Analytics
import jp.taltevia.peacelite.models.SetupModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * It never sets isBusy; it only clears it when the post is done.
 */
suspend fun CoroutineScope.setupWithBusy(
    setupViewModel: SetupViewModel,
    apiClient: ApiClient,
    model: SetupModel
) {
    try {
        // The returned NextTimeModel is discarded. Only completion matters here.
        withContext(Dispatchers.IO) {
            postSetup(apiClient, model)
        }
    } catch (e: Exception) {
        // A failed setup goes to the retry page; the busy flag is cleared below either way.
        Analytics.dispatch(this, "ShowRetryPage")
    } finally {
        // finally also runs on cancellation. It sets LiveData, so the caller must be on the main
        // thread, as withContext returns to it.
        setupViewModel.isBusy.value = false
    }
}
