/*
 * Reads the saved quiz rank from the server on the IO dispatcher and, when a rank comes back,
 * applies it to the ChoiceViewModel's label and index.
 */
package app.alarm

import android.util.Log
import app.alarm.billing.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import app.io.StreamUtils

class RefreshQuizRankCoroutine(
    private val repository: ApiClient,
    private val target: ChoiceViewModel
) {
    suspend operator fun invoke(
    ) = coroutineScope {
        val rank = withContext(Dispatchers.IO) {
            try {
                repository.client.run {
                    buildRequest("/api/appservice/contract/option/QuizeRank")
                        .run {
                            executeWithRetry(client, build(), false, false)
                        }
                }.let {
                    // Only a 200 response with a body yields a rank; any other code leaves the
                    // selection unchanged. A body that is not an integer throws
                    // NumberFormatException.
                    if (it.code == 200) {
                        it.body?.run {
                            StreamUtils.readText(byteStream())?.toInt()
                        }
                    } else null
                }
            } catch (e: Exception) {
                // The exception is logged and rethrown, so failures propagate out of invoke.
                Log.d(e.message, e.toString())
                throw e
            }
        }
        rank?.let {
            // The rank indexes LABELS directly, so a value outside its range throws.
            target.selectedLabel.value = ChoiceViewModel.LABELS[it]
            target.selectedIndex = it
        }
    }
}
