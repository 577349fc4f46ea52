package app.alarm

import F3.K_2
import android.util.Log
import app.alarm.billing.ApiClient
import app.common.EventBus
import app.common.HttpUtil
import app.action.AppHolder
import app.navigation.sendEvent
import app.util.StreamUtils
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.models.ContractModel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

suspend fun contractLaunchJob(
  viewModel: AlarmSettingsViewModel,
  apiClient: ApiClient,
  contractModel: ContractModel
) {
  coroutineScope {
    try {
      withContext(K_2.a) {
        try {
          val response = HttpUtil.post(apiClient.client, "/api/appservice/contract/", contractModel)
          if (!response.isSuccessful) {
            // A 401 becomes IllegalAccessException carrying the response body text; any other
            // failure becomes UnsupportedOperationException.
            if (response.code == 401) {
              throw IllegalAccessException(response.body?.let { StreamUtils.asText(it.a()) })
            }
            throw UnsupportedOperationException()
          }
        } catch (e: Exception) {
          // Logged, then rethrown so the outer handler still sees it.
          Log.d(e.message, e.toString())
          throw e
        }
        return@withContext true
      }
      EventBus.sendEvent(
        this,
        "ShowToast",
        AppHolder.context().resources.getString(R.string.contract_error)
      )
    } catch (e: Exception) {
    } finally {
      // Clears the busy flag on every path, including failure and cancellation.
      viewModel.isBusy.k(false)
    }
  }
}
