package app.home

import app.alarm.AppEvents
import app.alarm.billing.ApiClient
import app.navigation.navigate
import jp.taltevia.peacelite.models.QuizeAnswerModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The request runs on IO. The LiveData writes below run back on the caller's dispatcher, which
 * must be the main thread.
 */
suspend fun CoroutineScope.showAnswerResult(homeViewModel: QuizViewModel, apiClient: ApiClient, model: QuizeAnswerModel) {
    val result = withContext(Dispatchers.IO) {
        AnswerSendBlock(apiClient, model)
    }

    // A null result leaves the view model unchanged and does not navigate.
    if (result != null) {
        homeViewModel.resultText.value = result.result
        homeViewModel.point.value = result.point

        if (result.answers.count() > 1) {
            // Several answers are joined with the ideographic comma, e.g. "A、B".
            homeViewModel.answerText.value = result.answers.map { it.answer }.joinToString("、")
            homeViewModel.isMultiAnswer.value = true
        } else {
            // first() throws NoSuchElementException when answers is empty.
            homeViewModel.answerText.value = result.answers.first().answer
            homeViewModel.isMultiAnswer.value = false
        }

        AppEvents.navigate(
            this,
            "ShowPage",
            2131230803,
        )
    }
}
