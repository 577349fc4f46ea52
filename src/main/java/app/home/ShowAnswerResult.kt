/*
 * Sends a quiz answer on the IO dispatcher, copies the result into the QuizViewModel, then
 * dispatches ShowPage for the result fragment. A null result changes nothing.
 */
package app.home

import app.network.Analytics
import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.models.QuizeAnswerModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import jp.taltevia.peacelite.R

suspend fun CoroutineScope.showAnswerResult(homeViewModel: QuizViewModel, apiClient: ApiClient, model: QuizeAnswerModel) {
    val result = withContext(Dispatchers.IO) {
        sendQuizAnswer(apiClient, model)
    }

    // Back on the caller's dispatcher, which must be the main thread because the LiveData values
    // are set directly.
    if (result != null) {
        homeViewModel.resultText.value = result.Result
        homeViewModel.point.value = result.Point

        // Several answers are joined with "、", so A and B give "A、B". Otherwise first() needs at
        // least one answer and throws on an empty list.
        if (result.Answers.count() > 1) {
            homeViewModel.answerText.value = result.Answers.map { it.Answer }.joinToString("、")
            homeViewModel.isMultiAnswer.value = true
        } else {
            homeViewModel.answerText.value = result.Answers.first().Answer
            homeViewModel.isMultiAnswer.value = false
        }

        Analytics.dispatch(
            this,
            "ShowPage",
            R.id.quizeResultFragment,
        )
    }
}
