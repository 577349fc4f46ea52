/*
 * Redeems a coupon code by sending it in a PUT to the coupon endpoint and returns the response
 * body text as the serial key, or null when the request was unsuccessful.
 */
package app.purchase

import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.models.AuthenticCodeModel
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.redeemCoupon(apiClient: ApiClient, code: String): String? {
    val authenticCode = AuthenticCodeModel().apply {
        AuthenticCode = code
    }
    val response =
        apiClient.client.sendPut("/api/appservice/Coupon/1", authenticCode)
    var serialKey: String? = null
    if (response.isSuccessful) {
        val body = response.body
        val text = if (body != null) body.string() else null
        serialKey = text
        // strip the surrounding quotes of a JSON string body
        if (text != null && text.length > 0 && text[0] == '\"') {
            if (text.length > 1 && text[text.length - 1] == '\"') {
                serialKey = text.substring(1, text.length - 1)
            } else {
                serialKey = text.substring(1)
            }
        }
    }
    return serialKey
}
