/*
 * Runs the notify-detail load in a child scope and suspends until it completes.
 */
package app.home

import app.alarm.billing.ApiClient
import kotlinx.coroutines.coroutineScope

suspend fun notifyDetailLaunch(repository: ApiClient, viewModel: NotifyViewModel) =
    coroutineScope {
        notifyDetailCoroutine(repository, viewModel)
    }
