/*
 * Passes the given Play Purchase to the shared BillingManager's acknowledgePurchase and returns
 * its result untyped.
 */
package app.purchase

import app.alarm.billing.BillingManager
import com.android.billingclient.api.Purchase

class PurchaseVerify(
    private val purchase: Purchase
) {
    suspend fun verify(): Any? {
        return BillingManager.instance.acknowledgePurchase(purchase)
    }
}
