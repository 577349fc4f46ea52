/*
 * Asks the shared BillingManager, through launchPurchase, for details of the given product IDs and
 * returns its productDetailsList untyped, so callers must cast it.
 */
package app.purchase

import app.alarm.billing.BillingManager
import app.alarm.billing.launchPurchase
import kotlinx.coroutines.coroutineScope

class ProductDetailsFetch(
    private val productIds: List<String>
) {
    suspend fun fetch(): Any? {
        return coroutineScope {
            BillingManager.instance.launchPurchase(productIds).productDetailsList
        }
    }
}
