/*
 * Posts the PlayPurchaseModel to the store-service endpoint through the ApiClient's client. When
 * the response succeeds, it reads the body as text and hands it to JsonFactory to build a
 * ContractModel.
 */
package app.purchase

import app.alarm.billing.ApiClient
import app.json.JsonFactory
import app.io.StreamUtils
import jp.taltevia.peacelite.models.ContractModel
import jp.taltevia.peacelite.models.PlayPurchaseModel

class ContractFetch(
    private val purchaseCode: ApiClient,
    private val model: PlayPurchaseModel
) {
    suspend fun fetch(): Any? {
        val response = purchaseCode.client.sendPost("/api/storeservice/PlayStore/", model)
        // Only a successful response is parsed as ContractModel; every other response yields
        // null.
        return if (response.isSuccessful) {
            // A missing body passes null text to JsonFactory.
            JsonFactory.fromJson(
                ContractModel::class.java,
                response.body?.let { StreamUtils.readText(it.byteStream()) }
            )
        } else {
            null
        }
    }
}
