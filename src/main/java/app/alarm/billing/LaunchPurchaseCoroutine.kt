/*
 * Queries Play Billing for the product details of subscription ids. It builds one subs product per
 * id, checks the list, waits for the billing connection, then returns the asynchronous details
 * result.
 */
package app.alarm.billing

import com.android.billingclient.api.ProductDetailsResult as PurchaseQueryResult
import com.android.billingclient.api.QueryProductDetailsParams as QueryParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun BillingManager.launchPurchase(
    productIds: List<String>
) :  PurchaseQueryResult {
    val productList = productIds.map { e->
        val builder = QueryParams.Product.newBuilder().apply {
            setProductId(e)
            setProductType("subs")
        }
        builder.build()
    }
    val productsParam = QueryParams.newBuilder()
    // An empty productIds list fails here, before any billing call.
    if (productList.isNullOrEmpty())
        throw IllegalArgumentException("Product list cannot be empty.")
    // "play_pass_subs" products may be mixed with any other product type
    val productTypes = HashSet<String?>()
    // play_pass_subs entries are left out of the type check; more than one remaining distinct type
    // throws.
    for (product in productList) {
        if ("play_pass_subs" != product.productType)
            productTypes.add(product.productType)
    }
    if (productTypes.size > 1)
        throw IllegalArgumentException("All products should be of the same product type.")
    productsParam.setProductList(productList)
    val queryParams = productsParam.build()
    // loadContract is awaited first and its result discarded; only then are the product details
    // queried.
    withContext(Dispatchers.IO) { loadContract() }
    val resp = withContext(Dispatchers.IO) { queryPurchaseRequest(queryParams) }
    return resp
}
