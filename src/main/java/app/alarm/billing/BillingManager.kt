/*
 * Wraps one Play Billing client shared through the companion's instance, which lazily builds the
 * BillingClient with itself as purchase listener. launchBillingFlow stores a one-shot callback in
 * pendingCallback2, opens the purchase screen on the app's current activity, and stays suspended
 * until onPurchasesUpdated invokes and clears that callback. acknowledgePurchase and
 * getConnectionState each suspend until their client call answers. Building the client does not
 * connect it; getConnectionState is the only place a connection is started.
 */
package app.alarm.billing

import android.app.Activity
import android.util.Log
import app.action.AppHolder
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import jp.taltevia.peacelite.MyApplication
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class BillingManager : PurchasesUpdatedListener,
    BillingClientStateListener {

    /**
     * Read from AppHolder when the object is built, which happens when the companion's instance is
     * first initialized, so AppHolder must already hold the application by then.
     */
    private val application: MyApplication = AppHolder.getApp()
    private var billingClient: BillingClient? = null

    /**
     * pendingCallback2 on this shared instance is a single slot, so one purchase flow is expected
     * at a time; starting a second flow before the first is answered replaces the stored callback.
     */
    companion object {
        /** Единственный «живой» экземпляр */
        val instance = BillingManager()

        /**
         * Запускает покупку и возвращает `(BillingResult?, List<Purchase>?)`.
         * Результат также доставляется через стандартный `PurchasesUpdatedListener`.
         */
        suspend fun launchBillingFlow(
            application: MyApplication,
            sku: ProductDetails,
            offerToken: String?
        ): Pair<BillingResult?, List<Purchase>?> =
            suspendCoroutine { cont ->
                val activity: Activity = application.currentActivity!!

                // 1. Сохраняем callback, чтобы onPurchasesUpdated смог вызвать его
                instance.pendingCallback2 = { result, purchases ->
                    cont.resume(result to purchases)
                }

                // The callback is stored before this try, and each failing path clears it before
                // resuming. Example: a one-time product passed with offerToken null has no
                // subscriptionOfferDetails, so the !! in setOfferToken throws and the catch
                // resumes with (null, null).
                try {
                    // 2. Запускаем billing flow
                    val resolvedOfferToken =
                        offerToken ?: sku.subscriptionOfferDetails?.firstOrNull()?.offerToken

                    val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().apply {
                        setProductDetails(sku)
                        setOfferToken(resolvedOfferToken!!)
                    }

                    val flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(listOf(productParams.build()))
                        .build()

                    // The client is created here if needed with this instance as listener, so the
                    // purchase outcome arrives in onPurchasesUpdated, which resumes the waiting
                    // coroutine.
                    val launchResult = instance.getBillingClient()
                        .launchBillingFlow(activity, flowParams)

                    Log.d("Billing purchase", launchResult.debugMessage)

                    // Если запуск не удался — сразу возвращаем пустой результат.
                    if (launchResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        // On OK the coroutine stays suspended until onPurchasesUpdated fires; only
                        // a failed launch ends here, and its callback goes, so a later purchase
                        // update can't resume this continuation a second time.
                        instance.pendingCallback2 = null
                        cont.resume(null to null)
                    }
                } catch (e: Exception) {
                    instance.pendingCallback2 = null
                    cont.resume(null to null)
                }
            }
    }

    /**
     * Подтверждает покупку.
     *
     * @return `true`  – запрос на подтверждение отправлен
     * `false` – покупка уже была подтверждена ранее
     */
    suspend fun acknowledgePurchase(purchase: Purchase): Boolean =
        suspendCoroutine { cont ->

            // Уже подтверждено → повторно не отправляем
            if (purchase.isAcknowledged) {
                // Returns false without calling the client, which lets the caller tell an already
                // acknowledged purchase from a newly sent request.
                cont.resume(false)
                return@suspendCoroutine
            }

            val token = purchase.purchaseToken
                ?: throw IllegalArgumentException("Purchase token must be set")

            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(token)
                .build()

            // Resumes with true as soon as the client answers; the lambda does not look at the
            // BillingResult it receives.
            getBillingClient().acknowledgePurchase(params) {
                cont.resume(true)
            }
        }

    /**
     * Возвращает текущее состояние подключения BillingClient
     * (или сначала подключается, если нужно).
     */
    suspend fun getConnectionState(): Int =
        suspendCancellableCoroutine { cont ->

            // Отменённую корутину сразу завершаем нулём
            if (cont.isCancelled) {
                // A coroutine already cancelled on entry gets 0 and no connection attempt is made.
                cont.resume(0)
                return@suspendCancellableCoroutine
            }

            val client = getBillingClient()
            val state = client.connectionState
            // The result mixes two kinds of value: when connected or connecting it is the
            // ConnectionState constant itself; otherwise it is the BillingResponseCode of the
            // setup attempt, e.g. OK after a successful connection.
            if (state == BillingClient.ConnectionState.CONNECTED ||
                state == BillingClient.ConnectionState.CONNECTING
            ) {
                cont.resume(state)
            } else {
                client.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(setupResult: BillingResult) {
                        cont.resume(setupResult.responseCode)
                    }

                    override fun onBillingServiceDisconnected() { /* игнорируем */
                    }
                })
            }
        }

    /* ------------------------------------------------------------------
     *  Доступ к общему BillingClient
     * ------------------------------------------------------------------ */
    fun getBillingClient(): BillingClient {
        if (billingClient == null) {
            // Pending purchases are enabled for one-time products, so onPurchasesUpdated can
            // receive a purchase that is still in the pending state.
            val pendingParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build()
            billingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases(pendingParams)
                .build()
        }
        return billingClient!!
    }

    /* ------------------------------------------------------------------
     *  PurchasesUpdatedListener
     * ------------------------------------------------------------------ */
    // Коллбек, ожидающий результата покупки (из корутины launchBillingFlow)
    var pendingCallback2: ((BillingResult, List<Purchase>?) -> Unit)? = null

    /**
     * Вызывает коллбек и сразу обнуляет, чтобы он был одноразовым.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // The finally clears the callback even if it throws, so each launch is resumed at most
        // once from here; an update with no waiting launch is dropped by the null-safe call.
        try {
            pendingCallback2?.invoke(result, purchases)
        } finally {
            pendingCallback2 = null
        }
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        val responseCode = result.responseCode
        val debugMessage = result.debugMessage
        Log.d(
            "Debug",
            "Connected"
        )
        Log.d("Debug", responseCode.toString() + "  " + debugMessage)

    }

    /**
     * Only logs; billingClient is kept, and a new connection is started only when
     * getConnectionState next finds it disconnected.
     */
    override fun onBillingServiceDisconnected() {
        Log.d("Debug", "Disconnected!!")
    }
}
