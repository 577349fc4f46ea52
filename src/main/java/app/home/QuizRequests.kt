/*
 * Loads a quiz into QuizViewModel and posts an answer. contract catches its failures and opens the
 * retry page itself, while sendQuizAnswer leaves the handling to its caller.
 */
package app.home

import android.util.Log
import app.alarm.billing.ApiClient
import app.json.JsonFactory
import app.network.Analytics
import jp.taltevia.peacelite.models.QuizeAnswerModel
import jp.taltevia.peacelite.models.QuizeModel
import jp.taltevia.peacelite.models.QuizeResultModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the next quiz (GET api/appservice/quize) into the view model: the question, its genre as
 * the explanation, the choices in display order and the answer type as the answer index. The
 * model is busy while it loads; a failure opens the retry page.
 */
suspend fun contract(viewModel: QuizViewModel, apiClient: ApiClient) {
    // Set before the request; the finally block clears it on success, failure and cancellation
    // alike.
    viewModel.isBusy.value = true
    try {
        // Only the request leaves the caller's context; everything after it runs back in that
        // context.
        val quiz = withContext(Dispatchers.IO) {
            apiClient.client.getJson(QuizeModel::class.java, "api/appservice/quize/")
        }
        viewModel.quizModel = quiz
        viewModel.questionText.value = quiz.Question
        viewModel.explanation.value = quiz.Genre
        // sortedBy keeps the server's order for equal DispOrder values, and missing answers give
        // an empty list.
        viewModel.answerSelection.value = quiz.Answers?.sortedBy { it.DispOrder } ?: listOf()
        viewModel.answerIndex.value = quiz.AnswerType
    } catch (e: Exception) {
        Log.d(e.message, e.toString())
        Analytics.dispatch(viewModel, "ShowRetryPage")
    } finally {
        viewModel.isBusy.value = false
    }
}

/**
 * Sends the quiz answer (POST api/appservice/quize/answer). Returns null for any response other
 * than 200. Exceptions are logged and then rethrown to the caller.
 */
fun sendQuizAnswer(apiClient: ApiClient, model: QuizeAnswerModel): QuizeResultModel? {
    try {
        val response = apiClient.client.sendPost("api/appservice/quize/answer", model)
        // A non-200 reply returns null without reading the body.
        if (response.code != 200) {
            return null
        }
        // An empty body also gives null through fromJson.
        return JsonFactory.fromJson(QuizeResultModel::class.java, response.body?.string())
    } catch (e: Exception) {
        Log.d(e.message, e.toString())
        throw e
    }
}
