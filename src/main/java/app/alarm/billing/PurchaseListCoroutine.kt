package app.alarm.billing

import android.util.Log
import billing.PurchaseQueryResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import purchaseparams.QueryParamsBuilder

suspend fun BillingManager.purchaseList(): Any? {
    // Connection state is loaded first; its value is ignored.
    withContext(Dispatchers.IO) {loadAlarms()}
    val query = QueryParamsBuilder(QueryParamsBuilder(5).apply {
       this.productType="subs"  //サブスクのみ.
    })
    // A ClassCastException is thrown if the query yields anything but a PurchaseQueryResult.
    val result = withContext(Dispatchers.IO) {queryPurchases(query) as PurchaseQueryResult }
    Log.d("Billing purchase List", result.billingResult.debugMessage)
    // 0 is the Play Billing OK code; any other code is logged and gives null.
    if (result.billingResult.responseCode==0)
        return result.purchases
    return null
}
