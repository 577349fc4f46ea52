/*
 * Loads the store's product ID, fetches its Play billing product details and fills the
 * SettlementViewModel with the matching contract, every offer token and an offer-ID-to-token map.
 * Network calls run on Dispatchers.IO, while view-model writes stay on the caller's context. Any
 * exception while loading is only logged, and isBusy is cleared in the finally block afterwards.
 * The billing article is then fetched again if either description is null or empty.
 */
package app.purchase

import android.util.Log
import app.alarm.billing.ApiClient
import app.network.Analytics as NavigationEvents
import jp.taltevia.peacelite.models.ArticleModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PurchaseLoader(
    private val viewModel: SettlementViewModel,
    private val purchaseCode: ApiClient,
) {
    suspend fun CoroutineScope.load() {
        try {
            try {
                // The loaded text is used both as the single product ID to query and as the ID
                // that picks the contract below. An empty string is queried as it is.
                val productUrl = withContext(Dispatchers.IO) {
                    StoreUrlLoader(purchaseCode).load()
                }
                val productIds = listOf(productUrl)
                val productDetails = withContext(Dispatchers.IO) {
                    ProductDetailsFetch(productIds).fetch()
                } as List<com.android.billingclient.api.ProductDetails>?

                if (productDetails != null && !productDetails.isEmpty()) {
                    if (productDetails.size == 0) {
                        NavigationEvents.dispatch(this, "ShowAlert", "Error")
                    }

                    viewModel.run {
                        // contract is the detail whose productId equals the loaded ID, or null,
                        // and contractUpdate records whether one matched.
                        contract.value = productDetails.firstOrNull { v -> v.productId == productUrl }
                        contractUpdate.value = contract.value != null
                        // For example, two products with offers [a, b] and [c] give purchases [a,
                        // b, c]. A product with null subscriptionOfferDetails makes !! throw, and
                        // the catch only logs it.
                        purchases = productDetails.map { v -> v.subscriptionOfferDetails!!.map { it.offerToken} }.flatten()
                        // extras maps each offerId to its offerToken across all products; when an
                        // offerId repeats, associate keeps the last token.
                        extras = productDetails.map { v -> v.subscriptionOfferDetails!! }.flatten().associate { it.offerId to it.offerToken }

                        Log.d("Debug", purchases?.joinToString(", \r\n") ?: "")
                    }
                } else {
                    // A null or empty detail list leaves contract, purchases and extras as they
                    // were and only marks that no contract was found.
                    viewModel.contractUpdate.value = false
                }
            } catch (e: Exception) {
                Log.d("Debug", e.toString())
            }
        } finally {
            viewModel.isBusy.value = false
        }

        // Reload the article when one of its descriptions is missing
        if (viewModel.article?.Description0 == null || viewModel.article?.Description0 == "" || viewModel.article?.Description1 == null || viewModel.article?.Description1 == "") {
            // The fetched value is cast to ArticleModel? and replaces the current article.
            viewModel.article = withContext(Dispatchers.IO) {
                ApiClient.getArticle("Billing")
            } as ArticleModel?
        }
    } // end of load
}
