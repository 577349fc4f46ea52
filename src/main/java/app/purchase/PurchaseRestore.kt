/*
 * Delegates directly to the view model's settleStep2, passing the application instance.
 */
package app.purchase

import jp.taltevia.peacelite.MyApplication

class PurchaseRestore(
    private val viewModel: SettlementViewModel,
    private val app: MyApplication
) {
    suspend fun restore() {
        viewModel.settleStep2(app)
    }
}
