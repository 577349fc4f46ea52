/*
 * Resumes cont with the billing result and list as a Pair. It must be invoked only once, since a
 * continuation cannot resume twice.
 */
package app.alarm.billing

import com.android.billingclient.api.BillingResult as BillingOutcome
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ResultPairCallback(private val cont: Continuation<Pair<BillingOutcome, List<*>?>>) :
    Function2<BillingOutcome, List<*>?, Unit> {

    override fun invoke(result: BillingOutcome, purchases: List<*>?) {
        cont.resume(result to purchases)
    }
}
