package app.alarm.billing

import com.android.billingclient.api.ProductDetailsResult as PurchaseQueryResult
import com.android.billingclient.api.QueryProductDetailsParams as QueryParams
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * cont is handed to the response listener, so the caller stays suspended until it is resumed through
 * there or cancelled.
 */
suspend fun BillingManager.queryPurchaseRequest(request: QueryParams): PurchaseQueryResult = suspendCancellableCoroutine { cont ->
    getBillingClient().queryProductDetailsAsync(request) { result, list -> cont.resume(PurchaseQueryResult(result, list)) }
}
