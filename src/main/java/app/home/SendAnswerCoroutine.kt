/*
 * Sends the answer off the main thread, puts the reply's greeting into greetingResult and shows
 * the thanks page. Any failure shows the retry page instead. The busy flag is cleared on every
 * exit.
 */
package app.home

import app.alarm.billing.ApiClient
import app.network.Analytics
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.models.AnswerModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.sendAnswerCoroutine(viewModel: NotifyViewModel, repository: ApiClient, model: AnswerModel) =
    try {
        val r = withContext(Dispatchers.Default) {
            notifyAnswer(repository, model)
        }
        // A null result from a non-200 reply throws here, so it also leads to the retry page.
        viewModel.greetingResult.value = r!!.Greet
        Analytics.dispatch(this, "ShowPage", R.id.thanksFragment)
    } catch (e: Exception) {
        // A cancel (the page was left) is no failure: no retry page then.
        if (e !is CancellationException) Analytics.dispatch(this, "ShowRetryPage") else Unit
    } finally {
        viewModel.getIsBusy().value = false
    }
