/*
 * Lists the user's subscription purchases. It awaits the billing connection, queries subs
 * purchases, logs the debug message and returns the list only when the query succeeded.
 */
package app.alarm.billing

import android.util.Log
import com.android.billingclient.api.PurchasesResult as PurchaseQueryResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.android.billingclient.api.QueryPurchasesParams

suspend fun BillingManager.purchaseList(): Any? {
    withContext(Dispatchers.IO) {loadAlarms()}
    val query = QueryPurchasesParams.newBuilder().apply {
       setProductType("subs")  //サブスクのみ.
    }.build()
    val result = withContext(Dispatchers.IO) {queryPurchases(query) as PurchaseQueryResult }
    Log.d("Billing purchase List", result.billingResult.debugMessage)
    // Response code 0 is BillingResponseCode.OK; any other code yields null rather than a partial
    // list.
    if (result.billingResult.responseCode==0)
        return result.purchasesList
    return null
}
