/*
 * A Kotlin function object whose behaviour is chosen by kind. One instance is passed to a dialog
 * as its answer callback. target is what that kind needs: a ChoiceViewModel, or the object handed
 * to Analytics.dispatch. Kinds other than 4 and 5 ignore the answer.
 */
package util.sequence

import androidx.lifecycle.viewModelScope
import app.alarm.ChoiceViewModel
import app.alarm.SaveQuizRankWithRetryCoroutine
import app.alarm.billing.ApiClient
import app.network.Analytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The answer callback of a dialog a binding opens, fixed by kind at construction.
 * Kind 4 is the quiz rank list of a ChoiceViewModel: a picked index (a negative one is a cancel)
 * becomes the selection and is saved on the server.
 * Kind 5 is the contract page's question about cancelling: a subscription is cancelled in Google
 * Play, so answer 1 opens Google Play's subscription page.
 */
class ChoiceListener(val kind: Int, val target: Any?) : (Any?) -> Unit {
    override fun invoke(answer: Any?) {
        when (kind) {
            4 -> {
                // Kind 4 needs an Int answer; the cast throws on anything else.
                val index = answer as Int
                if (index >= 0) {
                    val viewModel = target as ChoiceViewModel
                    viewModel.selectedIndex = index
                    // The index must lie within LABELS. The label is shown at once, before the
                    // save completes.
                    viewModel.selectedLabel.value = ChoiceViewModel.LABELS[index]
                    // The save runs in the view model's scope, so it is bound to the view model's
                    // lifetime rather than the dialog's.
                    viewModel.viewModelScope.launch(Dispatchers.Main) {
                        SaveQuizRankWithRetryCoroutine(ApiClient, viewModel)(this)
                    }
                }
            }
            5 -> if (answer == 1) {
                Analytics.dispatch(target!!, "OpenUrl", "https://play.google.com/store/account/subscriptions")
            }
        }
    }
}
