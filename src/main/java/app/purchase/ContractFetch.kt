package app.purchase

import app.alarm.billing.ApiClient
import app.common.HttpHelper
import app.json.JsonFactory
import app.util.StreamUtils
import jp.taltevia.peacelite.models.ContractModel
import jp.taltevia.peacelite.models.PlayPurchaseModel

class ContractFetch(
    private val purchaseCode: ApiClient,
    private val model: PlayPurchaseModel
) {
    /**
     * This posts the model to the same path that StoreUrlLoader reads with GET.
     */
    suspend fun fetch(): Any? {
        val response = HttpHelper.post(purchaseCode.client, "/api/storeservice/PlayStore/", model)
        // Only a response with b() true is parsed as ContractModel; every other response yields
        // null.
        return if (response.b()) {
            JsonFactory.create().parse(
                ContractModel::class.java,
                response.p?.let { StreamUtils.readText(it.a()) }
            )
        } else {
            null
        }
    }
}
