/*
 * Fetches the quiz point on the IO dispatcher, stores it in the owner's points and clears the
 * owner's isBusy flag whether or not the fetch succeeds.
 */
package app.alarm

import app.alarm.billing.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class BusyScopedCoroutine(
    private val owner: MainViewModel,
    private val repository: ApiClient,
) {
    suspend operator fun invoke(
    ) =
        try {
            coroutineScope {
                val quizPoint = withContext(Dispatchers.IO) {
                    // The cast throws if the result is not a String; the finally block still
                    // clears isBusy.
                    FetchQuizPointCoroutine(repository, null).invoke(this, null) as String
                }
                owner.points.value = quizPoint
                Unit
            }
        } finally {
            owner.isBusy.value = false
        }
}
