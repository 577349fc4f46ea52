/*
 * Runs showAnswerResult in a nested coroutineScope, so the caller suspends until the answer is
 * sent and shown.
 */
package app.home

import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.models.QuizeAnswerModel
import kotlinx.coroutines.coroutineScope

suspend fun submitAnswer(
    homeViewModel: QuizViewModel,
    apiClient: ApiClient,
    model: QuizeAnswerModel
) {
    coroutineScope {
        showAnswerResult(homeViewModel, apiClient, model)
    }
}
