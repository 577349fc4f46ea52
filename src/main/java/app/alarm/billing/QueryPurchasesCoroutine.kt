package app.alarm.billing

import android.text.TextUtils
import billing.BillingConnection
import billing.BillingResults
import billing.QueryPurchasesCallable
import com.google.android.gms.internal.play_billing.S_2
import com.google.android.gms.internal.play_billing.p0_2
import com.google.android.gms.internal.play_billing.u0_2
import kotlinx.coroutines.CompletableDeferred
import listeners.CallbackAdapter
import purchaseparams.QueryParamsBuilder

suspend fun BillingManager.queryPurchases(
    params: QueryParamsBuilder
): Any {
    val billingClient = billingClient
    // Completed only by the listener; every branch below reports through it, so await() can
    // return.
    val proc = CompletableDeferred<Any>()
    // The listener completes proc with the query result
    val listener = CallbackAdapter(20, false)
    listener.target = proc
    val productType = params.productType
    // Not ready and missing product type are reported right away with log codes 2 and 50.
    if (!billingClient.isReady()) {
        val result = BillingResults.notReady
        billingClient.logResult(2, 9, result)
        listener.onResult(result, S_2.n)
    } else if (TextUtils.isEmpty(productType)) {
        p0_2.f("BillingClient", "Please provide a valid product type.")
        val result = BillingResults.missingProductType
        billingClient.logResult(50, 9, result)
        listener.onResult(result, S_2.n)
    } else if (BillingConnection.runAsync(QueryPurchasesCallable(
            billingClient,
            productType,
            listener,
            1
        ), 30_000, u0_2(
            20,
            billingClient,
            listener), billingClient.callbackHandler(), billingClient.backgroundExecutor()) == null) {
        val result = billingClient.connectionStateResult()
        billingClient.logResult(25, 9, result)
        listener.onResult(result, S_2.n)
    }
    // Returns Any, so callers must cast the result.
    return proc.await()
}
