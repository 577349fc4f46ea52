/*
 * Deletes every contract of the account once the user confirms. showConfirm suspends for the
 * answer. The DELETE request then runs on the IO dispatcher. Back on the caller's context, the
 * Logout event is dispatched and isBusy is cleared. A 401 or any exception raised while sending
 * propagates out of deleteAccount.
 */
package app.viewmodel

import android.util.Log
import app.action.showConfirm
import app.alarm.billing.ApiClient
import app.network.Analytics
import app.io.StreamUtils
import jp.taltevia.peacelite.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Must be called from a coroutine on the main thread, because isBusy.value is set directly on each
 * path.
 */
suspend fun CoroutineScope.deleteAccount(viewModel: AccountDeleteViewModel, api: ApiClient) {
    val result = showConfirm(
        R.string.confirm_logout,
        R.string.message_logout
    )
    // Only answer 1 sends the logout request; any other answer just clears isBusy.
    if (result == 1) {
        // coroutineScope does not return until the request block and the steps after it have
        // finished.
        coroutineScope {
            withContext(Dispatchers.IO) {
                var ret = false
                try {
                    val requester = api.client
                    val builder = requester.buildRequest("api/appservice/contract/all")
                    // This is a DELETE with no request body.
                    builder.method("DELETE", null)
                    val request = builder.build()
                    val response = requester.executeWithRetry(requester.client, request, false, false)
                    if (response.isSuccessful) {
                        ret = true
                    } else if (response.code == 401) {
                        // A 401 throws with the response body text; other failure codes leave ret
                        // false.
                        throw IllegalAccessException(response.body?.let { StreamUtils.readText(it.byteStream()) })
                    }
                } catch (e: Exception) {
                    Log.d(e.message, e.toString())
                    // Rethrown after logging, so the event and isBusy reset below are skipped.
                    throw e
                }
                ret
            }
            // Logged once the request returns, whether ret is true or false.
            Analytics.dispatch(viewModel, "Logout")
            // Setting LiveData.value like this needs the main thread, which holds only when the
            // caller's dispatcher is Main.
            viewModel.isBusy.value = false
        }
    }
    else{
        viewModel.isBusy.value = false
    }
}
