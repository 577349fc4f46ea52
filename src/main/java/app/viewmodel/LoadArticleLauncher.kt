/*
 * Fetches the "AccountDelete" article on the IO dispatcher, then shows its description and clears
 * the busy flag.
 */
package app.viewmodel

import app.alarm.billing.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.loadArticleLauncher(viewModel: AccountDeleteViewModel, api: ApiClient) {
    coroutineScope {
        val result = withContext(Dispatchers.IO) {
            api.getArticle("AccountDelete")
        }
        // If the fetch throws, neither write runs and isBusy stays set.
        viewModel.message.value = result.Description0
        viewModel.isBusy.value = false
    }
}
