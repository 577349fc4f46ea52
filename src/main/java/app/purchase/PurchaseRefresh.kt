/*
 * Runs PurchaseLoader's load extension inside a fresh coroutineScope, so refresh returns only
 * after loading and any children of that scope finish.
 */
package app.purchase

import app.alarm.billing.ApiClient
import kotlinx.coroutines.coroutineScope

class PurchaseRefresh(
    private val viewModel: SettlementViewModel,
    private val purchaseCode: ApiClient
) {
    suspend fun refresh() {
        coroutineScope {
            with(PurchaseLoader(viewModel, purchaseCode)) {
                load()
            }
        }
    }
}
