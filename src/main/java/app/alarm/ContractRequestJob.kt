/*
 * Runs fetchContract, then clears the view model's busy flag even when it throws.
 */
package app.alarm

import app.alarm.billing.ApiClient
import kotlinx.coroutines.coroutineScope

suspend fun contractRequestJob(
  viewModel: AlarmSettingsViewModel,
  apiClient: ApiClient
) {
  try {
    coroutineScope {
      fetchContract(viewModel, apiClient)
    }
  } finally {
    viewModel.isBusy.value = false
  }
}
