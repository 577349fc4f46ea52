/*
 * Asks the user for a payment code through an edit dialog and redeems it on the IO dispatcher.
 * When the redeemed code maps to an offer token in the view model's extras, it stores that token
 * as serialKey and continues with settleStep2.
 */
package app.purchase

import app.alarm.billing.ApiClient
import app.analytics.AnalyticsLogger
import app.network.Analytics as NavigationEvents
import app.action.AppHolder
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.R
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SettlementLookup(
    private val viewModel: SettlementViewModel,
    private val app: MyApplication
) {
    suspend fun CoroutineScope.lookup() {
        val title = app.resources.getString(R.string.your_payment_code)
        val message = app.resources.getString(R.string.input_payment_code_for_settlement)
        // Wait until the user has entered a value in the edit dialog
        val value = suspendCoroutine<String?> { cont ->
            NavigationEvents.dispatch(viewModel, "ShowEditText", title, message, { text: Any? -> cont.resume(text as String?) })
        }
        // A null result ends the lookup silently, and an empty string also does nothing below.
        if (value == null) {
            return
        }

        if (value != "") {
            val code = withContext(Dispatchers.IO) {
                redeemCoupon(ApiClient, value)
            }
            // extras must already be set by a load, or !! throws. The map is indexed with code
            // even when code is null, so both results are checked together afterwards.
            val purchases = viewModel.extras!![code]
            if (code == null || purchases == null) {
                NavigationEvents.dispatch(this, "ShowAlert", AppHolder.app.resources.getString(R.string.payment_code_does_not_exist))
                return
            }

            // The analytics event is logged only once a matching offer token has been found.
            AnalyticsLogger.logEvent("psl-settlement-shokai2")
            viewModel.serialKey = purchases
            viewModel.settleStep2(app)
        }
    }

}
