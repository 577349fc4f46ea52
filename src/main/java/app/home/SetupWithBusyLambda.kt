package app.home

import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.models.SetupModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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
        // failures are dropped; the busy flag is cleared below either way
    } finally {
        // finally also runs on cancellation. It sets LiveData, so the caller must be on the main
        // thread, as withContext returns to it.
        setupViewModel.isBusy.value = false
    }
}
