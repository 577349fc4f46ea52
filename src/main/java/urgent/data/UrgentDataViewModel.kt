/*
 * Holds the urgent page's LiveData. Each onResume starts a load on the main dispatcher through
 * UrgentLoadAction, which is given this view model and ApiClient.
 */
package urgent.data

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.models.UrgentDataModel
import jp.taltevia.peacelite.models.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The urgent message page: the choices the server offers and whether this account may send one.
 * isBusy is set while the choices load or a message is on its way.
 */
class UrgentDataViewModel : ViewModel() {

    /**
     * Starts false, so sending stays off until a load sets it.
     */
    val canSend = MutableLiveData(false)
    val items = MutableLiveData<List<UrgentDataModel.MessageModel>>()
    val hasItems = MutableLiveData(false)

    override fun onResume() {
        super.onResume()
        viewModelScope.launch(Dispatchers.Main, block = UrgentLoadAction(this, ApiClient))
    }
}
