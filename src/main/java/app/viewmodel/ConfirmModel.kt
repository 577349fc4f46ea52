/*
 * Each onResume launches loadContractLauncher with ApiClient in viewModelScope on the main
 * dispatcher. Coming back to the page reloads both fields, and clearing the view model cancels a
 * running load.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.models.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The contract page's model: the nickname and the serial key of the contract, loaded from the
 * server each time the page resumes.
 */
class ConfirmModel : ViewModel() {
    val nickName: MutableLiveData<String> = MutableLiveData()
    val serialKey: MutableLiveData<String> = MutableLiveData()

    override fun onResume() {
        super.onResume()
        // Unlike AccountDeleteViewModel, this does not touch isBusy.
        viewModelScope.launch(Dispatchers.Main) {
            loadContractLauncher(this@ConfirmModel, ApiClient)
        }
    }
}
