/*
 * Acknowledges only the list's first purchase through the billing manager and returns whether that
 * succeeded.
 */
package app.purchase

import app.alarm.billing.BillingManager
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.acknowledgePurchases(purchases: List<Purchase>): Boolean {
    return BillingManager.instance.acknowledgePurchase(purchases[0])
}
