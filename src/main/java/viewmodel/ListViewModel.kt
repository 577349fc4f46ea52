/*
 * Loads the messages on each resume and on pull to refresh, and publishes the list and whether it
 * is empty through LiveData. isBusy keeps loads from overlapping.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.alarm.billing.ApiClient
import app.network.Analytics
import jp.taltevia.peacelite.models.MessageModel
import jp.taltevia.peacelite.models.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The messages page: the list from the server (pull to refresh) and the title and text of the
 * message opened from it. The list and its detail page share one instance.
 */
class ListViewModel : ViewModel() {

    val items = MutableLiveData<List<MessageModel>>()
    val hasItems = MutableLiveData(false)

    /** Title and text of the message opened from the list. */
    val title = MutableLiveData<String>()
    val detail = MutableLiveData<String>()

    /**
     * Loads the messages again. A load already running makes this do nothing; a failure goes to
     * the retry page.
     */
    fun refresh() {
        // Checked and set before launching, so a second call while a load runs returns at once.
        if (isBusy.value == true) {
            return
        }
        isBusy.value = true
        viewModelScope.launch(Dispatchers.Main) {
            try {
                // The network call runs on IO, and the LiveData are set afterwards on Main, where
                // setting value is allowed.
                val results = withContext(Dispatchers.IO) { ApiClient.getMessages() }
                items.value = results.asList()
                hasItems.value = results.isNotEmpty()
            } catch (e: Exception) {
                // On failure the previous list stays as it was.
                Analytics.dispatch(this, "ShowRetryPage")
            } finally {
                // Cleared whether the load succeeded or failed, so a later refresh can run.
                isBusy.value = false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }
}
