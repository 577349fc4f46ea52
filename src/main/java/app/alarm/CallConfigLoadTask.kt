/*
 * Runs loadCallConfig in a coroutineScope and returns when it finishes.
 */
package app.alarm

import app.alarm.billing.ApiClient
import kotlinx.coroutines.coroutineScope

suspend fun runCallConfigLoadTask(viewModel: AlarmSettingsViewModel2, api: ApiClient) {
    coroutineScope {
        loadCallConfig(viewModel, api)
    }
}
