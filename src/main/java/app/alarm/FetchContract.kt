/*
 * Fills the contact settings from the server's contract: the request runs on the IO dispatcher and
 * the copy back runs in the caller's context.
 */
package app.alarm

import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.models.ContractModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * GET contract on IO (LoadSettingsCoroutine), then copies the nickname, the two mail addresses
 * and the SMS phone into the view model. A null contract changes nothing.
 */
suspend fun fetchContract(viewModel: AlarmSettingsViewModel, apiClient: ApiClient) {
    val contract = withContext(Dispatchers.IO) {
        (LoadSettingsCoroutine(apiClient, null) as suspend CoroutineScope.() -> Any?).invoke(this) as ContractModel?
    } ?: return
    // These set LiveData values directly, so the caller's context must be the main thread.
    viewModel.nickName.value = contract.NickName
    viewModel.mailAddress1.value = contract.MailAddress1
    viewModel.mailAddress2.value = contract.MailAddress2
    viewModel.smsPhone.value = contract.SmsPhone
}
