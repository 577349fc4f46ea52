/*
 * Posts a purchase model to the store-service endpoint and, on a successful response, parses the
 * body text into a ContractModel; an unsuccessful response yields null.
 */
package app.purchase

import app.alarm.billing.ApiClient
import app.json.JsonFactory
import jp.taltevia.peacelite.models.ContractModel
import jp.taltevia.peacelite.models.PlayPurchaseModel
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchContract(
    apiClient: ApiClient,
    purchase: PlayPurchaseModel
): ContractModel? {
    val response = apiClient.client.sendPost("/api/storeservice/PlayStore/", purchase)
    var contract: ContractModel? = null
    if (response.isSuccessful) {
        val jsonFactory = JsonFactory
        var ps: String? = null
        val body = response.body
        if (body != null) {
            // string() consumes the response body, so its text is read once into ps before
            // parsing.
            ps = body.string()
        }
        contract = jsonFactory.fromJson(ContractModel::class.java, ps)
    }
    return contract
}
