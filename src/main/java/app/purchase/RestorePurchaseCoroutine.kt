/*
 * Restores a store purchase into the app. It reads the device's purchases on the IO dispatcher and
 * picks the first one whose product id matches the view model's contract. It posts that purchase
 * to the server through fetchContract, acknowledges it if the store has not, and then logs in with
 * the returned serial key. Each failing step dispatches a ShowAlert message and stops, while a
 * failed login instead sets the view model's error state.
 */
package app.purchase

import android.text.TextUtils
import app.alarm.billing.ApiClient
import app.network.Analytics as AppNavigator
import com.android.billingclient.api.Purchase
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.models.PlayPurchaseModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun CoroutineScope.restorePurchases(
    viewModel: SettlementViewModel,
    api: ApiClient
) {
    val purchases = withContext(Dispatchers.IO) {
        waitForPurchases()
    }
    if (purchases == null || purchases.isEmpty()) {
        AppNavigator.show(
            this,
            "ShowAlert",
            MyApplication.instance.application.resources.getString(R.string.MSG045)
        )
        return
    } else {
        // The view model's contract must already be set, because its productId decides which
        // purchase is restored.
        val productId: String = viewModel.contract.value!!.productId

        var purchase: Purchase? = null
        // The first purchase listing that product id wins; the inner break only leaves the product
        // loop, so the check below stops the outer one.
        for (p in purchases) {
            val items: MutableList<String> = ArrayList()
            // c parses originalJson into a new JSONObject on every access, so each p.c or
            // purchase.c use re-parses the JSON.
            val obj = p.c
            // Purchase JSON may carry either a productIds array or a single productId string; both
            // shapes are collected into items, and a purchase with neither is skipped.
            if (obj.has("productIds")) {
                val array = obj.optJSONArray("productIds")
                if (array != null) {
                    for (i in 0 until array.length()) {
                        items.add(array.optString(i))
                    }
                }
            } else if (obj.has("productId")) {
                items.add(obj.optString("productId"))
            }
            if (items.isNotEmpty()) {
                for (productSku in items) {
                    if (productSku == productId) {
                        purchase = p
                        break
                    }
                }
            }
            if (purchase != null) break
        }
        if (purchase == null) {
            AppNavigator.show(
                this,
                "ShowAlert",
                MyApplication.instance.application.resources.getString(R.string.MSG045)
            )
            return
        }

        val pr = PlayPurchaseModel().apply {
            // A missing purchaseState defaults to 1. Any value other than 4 is sent as 1 and 4 is
            // sent as 2, so for example 0 becomes 1.
            var state = purchase.c.optInt("purchaseState", 1)
            this.purchaseState = if (state != 4) 1 else 2

            this.quantity = purchase.c.optInt("quantity", 1)
            this.purchaseTime = purchase.c.optLong("purchaseTime")
            this.developerPayload = purchase.c.optString("developerPayload")
            var temp = purchase.c.optString("orderId")
            // A missing or empty orderId is sent as null.
            this.orderId = if (TextUtils.isEmpty(temp)) null else temp
            this.packageName = purchase.c.optString("packageName")
            this.purchaseToken = purchase.a()
            // 承認済みの場合 true が返る
            this.isAcknowledged = purchase.c.optBoolean("acknowledged", true)
            this.isAutoRenewing = purchase.c.optBoolean("autoRenewing")
        }

        // シリアルキーの取得
        val contract = withContext(Dispatchers.IO) {
            // A null contract means the POST was unsuccessful or parsed to nothing, so the user is
            // alerted and nothing is acknowledged or logged in.
            fetchContract(api, pr)
        } ?: run {
            AppNavigator.show(
                this,
                "ShowAlert",
                MyApplication.instance.application.resources.getString(R.string.MSG045)
            )
            return
        }
        // A missing acknowledged field counts as already acknowledged, so acknowledgement is tried
        // only when the JSON says false, and only after the server returned a contract.
        if (!purchase.c.optBoolean("acknowledged", true)) {
            val acknowledged =
                withContext(Dispatchers.IO) {
                    acknowledgePurchases(listOf(purchase))
                }
            if (!acknowledged) {
                AppNavigator.show(
                    this,
                    "ShowAlert",
                    MyApplication.instance.application.resources.getString(R.string.MSG063)
                )
                return
            }
        }
        val result = MyApplication.instance.startupTasks
            .login(contract.AppSerialKey, false)
        // Comparing with true treats a null login result the same as false.
        if (result != true) {
            viewModel.errorMessage.value = MyApplication.instance.application
                .resources
                .getString(R.string.MSG024)
            viewModel.hasError.value = true
        }
    }
}

/** The purchase's JSON and token, read through the billing API. */
private val Purchase.c: JSONObject get() = JSONObject(originalJson)
private fun Purchase.a(): String = purchaseToken

/**
 * show only forwards to Analytics.dispatch under the alias, so every alert in this file goes
 * through the same ShowAlert dispatch.
 */
private fun AppNavigator.show(sender: Any, message: String, text: String) = dispatch(sender, message, text)
