/*
 * Holds phone number and PIN inputs plus error and success visibility flags for a screen. On
 * resume, when either input is empty, it hides both messages, marks the view model busy and
 * launches ArticleLoadAction on the main dispatcher.
 */
package app.purchase

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.models.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PurchaseViewModel : ViewModel() {
    val phoneNumber = MutableLiveData("")
    val pinCode = MutableLiveData("")
    val errorVisible = MutableLiveData(false)
    val successVisible = MutableLiveData(false)
    var canResume = false
    var canRetry = false

    override fun onResume() {
        super.onResume()

        if (phoneNumber.value == "" || pinCode.value == "") {
            errorVisible.value = false
            successVisible.value = false

            isBusy.value = true

            viewModelScope.launch(Dispatchers.Main) {
                ArticleLoadAction(this@PurchaseViewModel, ApiClient)()
            }
        }
    }

}
