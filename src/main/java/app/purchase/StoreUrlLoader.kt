package app.purchase

import app.alarm.billing.ApiClient
import app.common.HttpHelper

class StoreUrlLoader(
    private val settlementBean: ApiClient
) {
    suspend fun load(): String {
        val responseText =
            HttpHelper.get(settlementBean.client, "/api/storeservice/PlayStore/")
        // A null response becomes an empty string, so load never returns null.
        return responseText ?: ""
    }
}
