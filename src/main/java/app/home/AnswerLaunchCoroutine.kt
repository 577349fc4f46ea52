/*
 * Wraps the answer send in a child coroutine scope and returns only after that send and its
 * children complete.
 */
package app.home

import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.models.AnswerModel
import kotlinx.coroutines.coroutineScope

suspend fun answerLaunch(viewModel: NotifyViewModel, repository: ApiClient, model: AnswerModel) =
    coroutineScope {
        sendAnswerCoroutine(viewModel, repository, model)
    }
