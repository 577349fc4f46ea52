/*
 * Fetches the store-service endpoint's text through the client, returning an empty string when the
 * fetch yields null.
 */
package app.purchase

import app.alarm.billing.ApiClient

class StoreUrlLoader(
    private val settlementBean: ApiClient
) {
    suspend fun load(): String {
        val responseText =
            settlementBean.client.fetchString("/api/storeservice/PlayStore/")
        return responseText ?: ""
    }
}
