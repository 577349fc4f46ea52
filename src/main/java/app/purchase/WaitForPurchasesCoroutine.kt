/*
 * Returns the billing manager's purchase list, cast to a nullable Purchase list; restorePurchases
 * calls it on Dispatchers.IO.
 */
package app.purchase

import app.alarm.billing.BillingManager
import app.alarm.billing.purchaseList
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

internal suspend fun CoroutineScope.waitForPurchases(): List<Purchase>? {
    return BillingManager.instance.purchaseList() as List<Purchase>?
}
