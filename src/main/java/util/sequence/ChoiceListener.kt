package util.sequence

import app.network.Analytics

/**
 * The answer callback of a dialog a binding opens; kind says which one. Kind 5 is the contract
 * page's question about cancelling: a subscription is cancelled in Google Play, so answer 1
 * opens Google Play's subscription page.
 */
class ChoiceListener(val kind: Int, val target: Any?) : (Any?) -> Unit {
    override fun invoke(answer: Any?) {
        when (kind) {
            5 -> if (answer == 1) {
                Analytics.dispatch(target!!, "OpenUrl", "https://play.google.com/store/account/subscriptions")
            }
        }
    }
}
