package app.alarm.billing

import app.ui.binding.RemoteMessageParser
import billing.PurchaseQueryResult
import billing.QueryParams
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * cont is handed to RemoteMessageParser, so the caller stays suspended until it is resumed through
 * there or cancelled.
 */
suspend fun BillingManager.queryPurchaseRequest(request: QueryParams): PurchaseQueryResult = suspendCancellableCoroutine { cont ->
    billingClient.queryProductDetails(request, RemoteMessageParser(9, cont))
}
