package app.alarm.billing

import billing.ProductEntry
import billing.PurchaseQueryResult
import billing.QueryParams
import com.google.android.gms.internal.play_billing.C_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import productparams.ProductBuilder

suspend fun BillingManager.launchPurchase(
    productIds: List<String>
) :  PurchaseQueryResult {
    // Each id becomes a product of type "subs".
    val productList = productIds.map { e->
        val builder = ProductBuilder().apply {
            this.productId=e
            this.productType="subs"
        }
        if (builder.productId == null)
            throw IllegalArgumentException("Product id must be provided.")
        ProductEntry(builder)
    }.H()
    val productsParam = QueryParams()
    // Rejects an empty id list before any IO happens.
    if (productList.isNullOrEmpty())
        throw IllegalArgumentException("Product list cannot be empty.")
    // "play_pass_subs" products may be mixed with any other product type
    val productTypes = HashSet<String?>()
    // "play_pass_subs" is left out of the check, so it may be mixed with any single other type.
    for (product in productList) {
        if ("play_pass_subs" != product.productType)
            productTypes.add(product.productType)
    }
    if (productTypes.size > 1)
        throw IllegalArgumentException("All products should be of the same product type.")
    productsParam.productList = C_2.k(productList)
    if (productsParam.productList == null)
        throw IllegalArgumentException("Product list must be set to a non empty list.")
    // A fresh QueryParams carries only the product list to the query.
    val queryParams = QueryParams()
    queryParams.productList = productsParam.productList
    // Connection state is loaded before querying; its result is not used.
    withContext(Dispatchers.IO) { loadContract() }
    val resp = withContext(Dispatchers.IO) { queryPurchaseRequest(queryParams) }
    return resp
}
