/*
 * Loads the "Terms" article on the IO dispatcher, puts its two description fields into the view
 * model, and clears isBusy whether the load succeeds or fails.
 */
package app.purchase

import app.alarm.billing.ApiClient
import app.analytics.AnalyticsLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ArticleLoadAction(private val viewModel: PurchaseViewModel, private val request: ApiClient){
    suspend operator fun invoke() {
        try {
            val _article = withContext(Dispatchers.IO) {
                request.getArticle("Terms")
            }

            viewModel.phoneNumber.value = _article.Description0
            viewModel.pinCode.value = _article.Description1

            // 読込完了
            viewModel.isBusy.value = false


            // 初回のみ
            if (!viewModel.canResume) {

                AnalyticsLogger.logEvent("psl-kiyaku1")

                // Setting canResume means the event above is logged only once per view model.
                viewModel.canResume = true
            }
        } catch (e: Exception) {
            viewModel.isBusy.value = false
            // The exception is rethrown after isBusy is cleared, so the caller still sees the
            // failure.
            throw e
        }
    }
}
