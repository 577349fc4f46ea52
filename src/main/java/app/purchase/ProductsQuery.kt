/*
 * Returns the shared BillingManager's connection state as an untyped value.
 */
package app.purchase

import app.alarm.billing.BillingManager

class ProductsQuery {
    suspend fun query(): Any? {
        return BillingManager.instance.getConnectionState()
    }
}
