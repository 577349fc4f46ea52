/*
 * Loads the notification list on the IO dispatcher and publishes it through LiveData for
 * observers. Each resume calls refresh, and the inherited isBusy flag stops a second load from
 * starting while one is still running.
 */
package app.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.models.NotifyModel
import jp.taltevia.peacelite.models.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.network.Analytics

class NotifyViewModel(): ViewModel() {

    val notifyModels = MutableLiveData<List<NotifyModel>?>()
    val hasNotifications = MutableLiveData(false)
    val isEmpty = MutableLiveData(false)

    fun refresh() {
        // A refresh already in flight makes this call return at once.
        if (this.isBusy.value == true) {
            return
        }
        this.isBusy.value = true
        val viewModel = this
        val apiClient = ApiClient.client
        viewModelScope.launch(Dispatchers.Main) {
            coroutineScope {
                try {
                    // Both the fetch and the array cast run here, and an exception from either one
                    // lands in the catch below.
                    val results = withContext(Dispatchers.IO) {
                        apiClient.notifications as Array<NotifyModel>
                    }
                    viewModel.notifyModels.value = results.asList()
                    viewModel.hasNotifications.value = (results.count() > 0)
                    viewModel.isBusy.value = false
                } catch (e: Exception) {
                    // On failure notifyModels keeps its previous list, and isBusy is still cleared
                    // so a later resume can try again.
                    viewModel.isBusy.value = false
                    Analytics.dispatch(this, "ShowRetryPage")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        this.refresh()
    }
}
