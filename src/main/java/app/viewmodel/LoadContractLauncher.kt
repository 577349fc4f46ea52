/*
 * Fetches the contract on the IO dispatcher, then copies its nickname and serial key into the
 * confirm model.
 */
package app.viewmodel

import app.alarm.billing.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.loadContractLauncher(viewModel: ConfirmModel, api: ApiClient) {
    coroutineScope {
        val result = withContext(Dispatchers.IO) {
            // A null contract throws NullPointerException, so neither field is written.
            api.getContract()!!
        }
        viewModel.nickName.value = result.NickName
        viewModel.serialKey.value = result.AppSerialKey
    }
}
