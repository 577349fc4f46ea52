/*
 * Drives an in-app purchase. On resume it logs a step event and runs PurchaseRefresh. Then
 * settleStep2 loads the product, launches the billing flow and passes the first returned purchase
 * to settlePurchase. settlePurchase sends the purchase data through fetchContract, acknowledges
 * the purchase once a contract comes back, and logs in with that contract's serial key. The
 * LiveData fields isBusy, settling, hasError and errorMessage carry progress and errors to the
 * screen.
 */
package app.purchase

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.action.AppHolder
import app.alarm.billing.ApiClient
import app.alarm.billing.BillingManager
import app.analytics.AnalyticsLogger
import app.startup.StartupTasks
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.models.ArticleModel
import app.alarm.billing.loadContract
import jp.taltevia.peacelite.models.PlayPurchaseModel
import jp.taltevia.peacelite.models.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettlementViewModel : ViewModel() {

    var serialKey : String? = null
    var article : ArticleModel? = null
    var purchases : List<String>? = null
    var extras : Map<String, String>? = null

    /**
     * This must be set by the time settleStep2 reaches launchBillingFlow, or the !! throws into
     * the catch below.
     */
    val contract : MutableLiveData<com.android.billingclient.api.ProductDetails?> = MutableLiveData(null)
    val contractUpdate : MutableLiveData<Boolean> = MutableLiveData()
    val hasError = MutableLiveData(false)
    val errorMessage = MutableLiveData("")
    val settling = MutableLiveData(false)

    override fun onResume() {
        super.onResume()

        // 設定開始
        AnalyticsLogger.logEvent("psl-settlement-step1")

        // 固有処理。コルーチンを返すのでlaunch
        viewModelScope.launch(Dispatchers.Main) {

            // 第2段
            PurchaseRefresh(this@SettlementViewModel, ApiClient).refresh()
        }

    }


    // コルーチンの第二段
    suspend fun settleStep2(app: MyApplication) {

        // 二重起動防止・保険
        if (settling.value == true) return

        // タスク開始
        isBusy.value = true

        // エラー解除
        hasError.value = false

        // 二重起動防止
        settling.value = true

        // 決済処理
        AnalyticsLogger.logEvent("psl-settlement-step2")

        // 支払処理
        var errorCode = 0
        // settling is set true before this block and stays true after a normal finish; within this
        // class, only the catch below resets it.
        try {

            withContext(Dispatchers.IO) {
                BillingManager.instance.loadContract()
            }
            // The pair's first value is the billing result and its second is the purchase list,
            // both checked below.
            val purchase = BillingManager.launchBillingFlow(app, contract.value!!, serialKey)

            val result = purchase.first
            val list = purchase.second

            // Only the first purchase is settled when several come back; OK with a null or empty
            // list falls through to the generic billing error.
            if (result != null && result.responseCode == BillingResponseCode.OK && !list.isNullOrEmpty()) {
                settlePurchase(list[0])
            } else if (result != null && result.responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
                errorCode = R.string.billing_error_already_owned
            } else {
                errorCode = R.string.billing_error
            }
        } catch (e: Exception) {
            // An exception leaves errorCode at 0, so finally shows no message and only resets
            // isBusy.
            settling.value = false
        } finally {

            // エラー表示
            if (errorCode > 0) {
                // errorCode holds a string resource id, and 0 means no error, so only a positive
                // id is shown.
                errorMessage.value = app.resources.getString(errorCode)
                hasError.value = true
            }

            // タスク終了
            isBusy.value = false
        }
    }

    /**
     * Maps the Play purchase into PlayPurchaseModel and posts it through fetchContract. Only when
     * a contract comes back is an unacknowledged purchase acknowledged, followed by a login with
     * the contract's AppSerialKey. The finally block clears isBusy on every path, including the
     * early returns.
     */
    suspend fun settlePurchase(purchase: Purchase) {

        val app = AppHolder.getApp()
        try {
            // 決済情報をモデルにマップ
            val inData = PlayPurchaseModel()
            inData.purchaseState = purchase.purchaseState
            inData.quantity = purchase.quantity
            inData.purchaseTime = purchase.purchaseTime
            inData.developerPayload = purchase.developerPayload
            inData.orderId = purchase.orderId
            inData.packageName = purchase.packageName
            inData.purchaseToken = purchase.purchaseToken
            inData.isAcknowledged = purchase.isAcknowledged
            inData.isAutoRenewing = purchase.isAutoRenewing

            // 決済情報を送信する
            // 送信して終了待ち
            val _contract = withContext(Dispatchers.IO) {
                // A null result is handled as a failed settlement in the else branch below.
                fetchContract(ApiClient, inData)
            }

            if (_contract != null) {
                // 認証して初めて承認とする
                if (!purchase.isAcknowledged) {
                    val acknowledged = withContext(Dispatchers.IO) {
                        BillingManager.instance.acknowledgePurchase(purchase)
                    }
                    if (!acknowledged) {
                        errorMessage.value = app.resources.getString(R.string.billing_error_acknowledge)
                        // This returns early; finally still clears isBusy.
                        return
                    }
                }
            } else {
                // 契約失敗＝決済失敗
                errorMessage.value = app.resources.getString(R.string.error_invalid_settlement)
                hasError.value = true
                isBusy.value = false
                return
            }

            // isBusy is cleared before login, so the screen is released while login runs.
            isBusy.value = false

            // 決済処理開始へ
            AnalyticsLogger.logEvent("psl-settlement")

            // ログイン
            val purchaseSuccess = StartupTasks.instance.login(_contract.AppSerialKey, false)

            // 失敗表示
            if (!purchaseSuccess) {
                errorMessage.value = app.resources.getString(R.string.error_not_serial_key1)
                hasError.value = true
            }
        } catch (e: Exception) {
            // 画面側でエラー表示
            app.currentActivity?.runOnUiThread {
                // The error reaches the screen only through the current activity's UI thread; with
                // no current activity, nothing is shown.
                errorMessage.value = e.message ?: ""
                hasError.value = true
            }
        } finally {
            // タスク終了
            isBusy.value = false
        }

    }

    suspend fun prepareSettlement() {
        val client = ApiClient.client
        coroutineScope {
            // Runs inside coroutineScope, so prepareSettlement returns only after the "Billing"
            // article has been stored in article.
            article = ApiClient.getArticle("Billing")
        }
    }
}
