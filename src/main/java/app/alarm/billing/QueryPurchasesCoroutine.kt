/*
 * Turns the callback-based queryPurchasesAsync into a suspending call that returns a
 * PurchasesResult, typed as Any.
 */
package app.alarm.billing

import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.QueryPurchasesParams as QueryParamsBuilder
import kotlinx.coroutines.CompletableDeferred

suspend fun BillingManager.queryPurchases(
    params: QueryParamsBuilder
): Any {
    val billingClient = getBillingClient()
    val proc = CompletableDeferred<Any>()
    // The listener completes proc with the query result
    billingClient.queryPurchasesAsync(params) { result, purchases -> proc.complete(PurchasesResult(result, purchases)) }
    // await suspends until the listener completes proc; any later completion is ignored.
    return proc.await()
}
