/*
 * Sends the selected quiz rank to the server on the IO dispatcher. Every failure, including a
 * missing selection, ends in a ShowRetryPage event on the sender scope, and success sends no
 * event.
 */
package app.alarm

import app.network.Analytics
import android.util.Log
import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.models.ContractOptionModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.io.StreamUtils

class SaveQuizRankWithRetryCoroutine(
    private val repository: ApiClient,
    private val target: ChoiceViewModel,
) {
    suspend operator fun invoke(
        sender: CoroutineScope,
    ) {
        try {
            withContext(Dispatchers.IO) {
               val option = ContractOptionModel()
               // A null selectedIndex throws here, inside the inner try, so it is logged and then
               // leads to the retry page just as a server failure does.
               option.quizeRank = target.selectedIndex ?: throw NullPointerException()
               try {
                   repository.client.run {
                       sendPost("/api/appservice/contract/option/QuizeRank", option)
                   }.let {
                       if (it.isSuccessful) {
                         true
                      } else{
                           // A 401 puts the response body text into the exception message; any
                           // other unsuccessful code throws without a message. The true returned
                           // on success is discarded.
                           if (it.code == 401) {
                               throw IllegalAccessException(it.body?.run {
                                   StreamUtils.readText(byteStream())
                               })
                           } else throw UnsupportedOperationException()
                       }
                   }
               }  catch (e: Exception) {
                   Log.d(e.message, e.toString())
                   throw e
               }
            }
        } catch (e: Exception) {
            Analytics.dispatch(sender, "ShowRetryPage")
        }
    }
}
