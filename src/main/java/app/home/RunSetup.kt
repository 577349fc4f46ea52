/*
 * Runs setupWithBusy in a nested coroutineScope and suspends until it and its child coroutines
 * finish. Failures propagate to the caller.
 */
package app.home

import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.models.SetupModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun CoroutineScope.runSetup(
    setupViewModel: SetupViewModel,
    apiClient: ApiClient,
    model: SetupModel
) {
    coroutineScope {
        setupWithBusy(setupViewModel, apiClient, model)
    }
}
