/*
 * Runs the view model's settlement preparation and turns any Exception into a ShowAlert dispatch
 * with a resource message.
 */
package app.purchase

import app.network.Analytics
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.R
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.alertOnFailure(viewModel: SettlementViewModel) {
    try {
        viewModel.prepareSettlement()
    } catch (e: Exception) {
        Analytics.dispatch(
            this,
            "ShowAlert",
            MyApplication.instance.application.resources.getString(R.string.MSG040)
        )
    } finally {
        // This is in finally, so the busy flag resets after both success and failure.
        viewModel.isBusy.value = false
    }
}
