package app.alarm

import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.models.CallConfigModel
import kotlinx.coroutines.CoroutineScope

/**
 * GET setting, run by the app's FetchCallConfigCoroutine in the caller's scope. Failures are
 * logged and reach the caller.
 */
suspend fun CoroutineScope.fetchCallConfig(api: ApiClient): CallConfigModel =
    (FetchCallConfigCoroutine(api, null) as suspend CoroutineScope.() -> Any?).invoke(this) as CallConfigModel
