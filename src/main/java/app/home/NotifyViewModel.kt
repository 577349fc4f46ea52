/*
 * Holds a notification's detail, greetings and location for the notify page and starts its
 * coroutines on the main dispatcher. onResume stops the sound service and launches the detail
 * load, which fills notifyDetail, greetingDetail and location. sendAnswer later builds an answer
 * from notifyId, the chosen option and that location. The coroutines clear the busy flag that this
 * class sets.
 */
package app.home

import android.content.Intent
import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.action.AppHolder
import app.alarm.billing.ApiClient
import app.network.Analytics
import jp.taltevia.peacelite.models.AnswerModel
import jp.taltevia.peacelite.models.NotifyDetailModel
import jp.taltevia.peacelite.models.ViewModel
import jp.taltevia.peacelite.services.SoundService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotifyViewModel : ViewModel() {
    // 呼び出し元から引き渡されるID。
    var notifyId = 0L

    var notifyDetail: NotifyDetailModel? = null

    val greetingDetail = MutableLiveData<String>()
    val greetingResult = MutableLiveData<String>()
    var location: Location? = null


    fun navigateToHome() {
        Analytics.dispatch(this, "BackToHome")
    }

    fun sendAnswer(c: Int) {
        // 多重実行防止。実行中は無視。
        if (getIsBusy().value == true) {
            return
        }

        val m = AnswerModel()
        m.notifyID = notifyId
        m.choiceID = c.toShort()
        // If the location fetch has not finished yet, latitude and longitude are sent as null.
        m.latitude = location?.latitude
        m.longitude = location?.longitude

        getIsBusy().value = true

        val p = ApiClient
        viewModelScope.launch(Dispatchers.Main) {
            answerLaunch(this@NotifyViewModel, p, m)
        }

    }

    override fun onResume() {
        super.onResume()
        val p = ApiClient

        // インジケーター表示
        getIsBusy().value = true

        // サービス終了
        val context = AppHolder.app!!
        context.stopService(Intent(context, SoundService::class.java))

        // The try only guards starting the coroutine; errors inside it do not reach this catch.
        try {
            viewModelScope.launch(Dispatchers.Main) {
                notifyDetailLaunch(p, this@NotifyViewModel)
            }
        } catch (e: Exception) {
            getIsBusy().value = false
        }
    }
}
