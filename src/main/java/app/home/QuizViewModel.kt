/*
 * Holds the quiz screen's state in LiveData fields. onResume launches contract on the main
 * dispatcher, and sendAnswer hands an answer to submitAnswer, which fills the result fields.
 * busyMediator turns busyTrigger into a Boolean.
 */
package app.home

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.network.Analytics
import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.models.QuizeAnswerModel
import jp.taltevia.peacelite.models.QuizeModel
import jp.taltevia.peacelite.models.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class QuizViewModel : ViewModel() {

    var quizModel: QuizeModel? = null

    val questionText = MutableLiveData<String>()
    val explanation = MutableLiveData<String>()
    val answerIndex = MutableLiveData<Short?>(0)
    val answerSelection = MutableLiveData<List<QuizeModel.AnswerModel>>()

    val busyTrigger = MutableLiveData<String>()
    val messageText = MutableLiveData<String>()    

    val busyMediator = MediatorLiveData<Boolean>(false)

    val answerText = MutableLiveData<String>()
    val isMultiAnswer = MutableLiveData<Boolean>(false)

    val resultText = MutableLiveData<Any>(false)
    val point = MutableLiveData<Int>()

    init {
        // Emits true for any non-null busyTrigger value and false when busyTrigger is set to null.
        // It keeps its initial false until busyTrigger first changes.
        busyMediator.addSource(busyTrigger) { busyMediator.value = it != null }
    }

    /**
     * Sends the answer and shows its result (see [submitAnswer]).
     */
    suspend fun sendAnswer(apiClient: ApiClient, model: QuizeAnswerModel) = submitAnswer(this, apiClient, model)

    fun backToHome(){
        Analytics.dispatch(this, "BackToHome")
    }



    override fun onResume() {
        super.onResume()

        val apiClient = ApiClient

        val vm = this
        try{
            // Runs in viewModelScope, so the launched contract call is cancelled when the
            // ViewModel is cleared.
            viewModelScope.launch(Dispatchers.Main) {
                contract(vm, apiClient)
            }
        }
        catch(e: Exception){
            isBusy.value = false
            Analytics.dispatch(vm, "ShowRetryPage")
        }
    }

}
