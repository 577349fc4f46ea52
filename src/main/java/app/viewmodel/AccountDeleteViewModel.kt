/*
 * View model of the account deletion page. Each onResume sets isBusy and launches
 * loadArticleLauncher with ApiClient in viewModelScope on the main dispatcher. The load is
 * cancelled if the view model is cleared.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.models.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The account deletion page's model: the explanation text (HTML), loaded from the server when the
 * page resumes; the delete button runs deleteAccount.
 */
class AccountDeleteViewModel : ViewModel() {
    val message: MutableLiveData<String> = MutableLiveData()

    override fun onResume() {
        super.onResume()
        // isBusy is set before the launch, so the busy state already shows when the load starts.
        isBusy.value = true
        viewModelScope.launch(Dispatchers.Main) {
            loadArticleLauncher(this@AccountDeleteViewModel, ApiClient)
        }
    }
}
