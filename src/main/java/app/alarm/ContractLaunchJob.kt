/*
 * Posts the contract model on the IO dispatcher and always clears the view model's busy flag
 * afterwards. A non-success response throws; any exception is logged, rethrown, then caught
 * outside and shown as a ShowToast event carrying the contract error string, so exceptions do not
 * reach the caller.
 */
package app.alarm

import android.util.Log
import app.alarm.billing.ApiClient
import app.network.Analytics
import app.action.AppHolder
import app.io.StreamUtils
import kotlinx.coroutines.Dispatchers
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
      withContext(Dispatchers.IO) {
        try {
          val response = apiClient.client.sendPost("/api/appservice/contract/", contractModel)
          if (!response.isSuccessful) {
            // A 401 puts the response body text in the exception message; any other failure code
            // throws without a message.
            if (response.code == 401) {
              throw IllegalAccessException(response.body?.let { StreamUtils.readText(it.byteStream()) })
            }
            throw UnsupportedOperationException()
          }
        } catch (e: Exception) {
          Log.d(e.message, e.toString())
          // Rethrown so the outer catch still shows the toast.
          throw e
        }
        return@withContext true
      }
    } catch (e: Exception) {
      Analytics.dispatch(
        this,
        "ShowToast",
        AppHolder.app.resources.getString(R.string.contract_error)
      )
    } finally {
      viewModel.isBusy.value = false
    }
  }
}
