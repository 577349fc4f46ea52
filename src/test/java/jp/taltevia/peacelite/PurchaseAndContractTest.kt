package jp.taltevia.peacelite

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import app.alarm.billing.ApiClient
import app.network.Analytics
import app.network.Subscription
import app.action.ActionInvoker
import app.status.ArticleViewModel
import app.purchase.SettlementViewModel
import app.ui.binding.ArticleDetailBinding
import app.ui.binding.ArticleViewHolder
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import app.ui.binding.PageViewHolder
import app.ui.binding.TitleButtonsBinding
import app.viewmodel.AccountDeleteViewModel
import app.viewmodel.ConfirmModel
import jp.taltevia.peacelite.models.AppLoginModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.ReplacementServer

/** J5 purchase, J18 contract, J19 account deletion and J22 about: each page's view model and binding against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class PurchaseAndContractTest {

    private val key = "PSL-A1B2-C3D4-E5F6"
    private lateinit var server: ReplacementServer
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        server = ReplacementServer.start(0)
        System.setProperty("server_url", server.url())
        ApiClient.client.baseUrl = server.url()
        ApiClient.client.authToken = ApiClient.login(AppLoginModel().apply { AppSerialKey = key; DeviceUniqueID = "purchase-test" }, false).SecurityToken
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        BillingClient.clearTestPurchases()
        server.stop()
    }

    /** Runs the main looper until done holds (the requests run on IO threads). */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(true, done())
    }

    private fun page(layout: Int) = LayoutInflater.from(activity).inflate(layout, null)

    /** The purchase page as it shows once its product is loaded. */
    private fun purchasePage(binding: ArticleDetailBinding): SettlementViewModel {
        val model = SettlementViewModel()
        model.onResume()
        settle { model.contractUpdate.value == true && model.isBusy.value == false }
        binding.viewModel = model
        binding.executePendingBindings()
        return model
    }

    @Test
    fun purchaseIsUnpaidUntilATestGivesOneThenLogsInWithTheReturnedKey() {
        ApiClient.client.authToken = null
        val binding = ArticleDetailBinding(page(R.layout.fragment_billing))
        val unpaid = purchasePage(binding)
        assertEquals("PeaceLite (monthly)", binding.titleText.text.toString())
        binding.nextButton.performClick()
        settle { unpaid.hasError.value == true }
        assertEquals("お支払いが完了しませんでした。", unpaid.errorMessage.value)
        assertTrue(server.purchases().isEmpty())

        BillingClient.addTestPurchase(Purchase("""{"orderId":"GPA.1","packageName":"jp.taltevia.peacelite",
            "productId":"peacelite_monthly","purchaseTime":1,"purchaseState":0,"purchaseToken":"token-1","acknowledged":false}""", ""))
        val paid = purchasePage(binding)
        binding.nextButton.performClick()
        settle { MyApplication.instance.loginResult != null }
        assertEquals(1, server.purchases().size)
        assertEquals(MainActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        assertEquals(false, paid.hasError.value)
    }

    @Test
    fun contractPageShowsNicknameAndSerialKeyAndAsksBeforeCancelling() {
        val model = ConfirmModel()
        model.onResume()
        settle { model.serialKey.value != null }
        val binding = TitleButtonsBinding(page(R.layout.fragment_contract))
        binding.viewModel = model
        binding.executePendingBindings()
        assertEquals("はなこ", binding.object3.text.toString())
        assertEquals(key, binding.object4.text.toString())
        binding.object1.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("ご契約を解約してよろしいですか？", dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun accountDeletionDeletesTheContractAndLogsOut() {
        val model = AccountDeleteViewModel()
        model.onResume()
        settle { model.isBusy.value == false }
        val binding = PageViewHolder(page(R.layout.fragment_account_delete))
        binding.viewModel = model
        binding.executePendingBindings()
        assertTrue(binding.textView.text.contains("元に戻すことはできません"))
        binding.nextButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { model.isBusy.value == false }
        assertTrue(server.requests().toString(), server.requests().contains("DELETE api/appservice/contract/all"))
        assertEquals(null, ApiClient.client.authToken)
        assertEquals(StartActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun aboutPageLoadsTheTermsAndOpensTheirDialogAndTheFaq() {
        val model = ArticleViewModel()
        model.onResume()
        settle { model.article != null }
        val binding = ArticleViewHolder(page(R.layout.fragment_about))
        binding.viewModel = model
        binding.executePendingBindings()
        val shown = ArrayList<Any?>()
        Analytics.handlers["ShowTermsDialog"] = Subscription(this, object : ActionInvoker {
            override fun invoke(p0: Any?, p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? = shown.addAll(listOf(p1, p2))
        })
        binding.firstTermsButton.performClick()
        assertEquals(listOf("利用規約", model.article!!.Description0), shown)
        binding.faqButton.performClick()
        val faq = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, faq.action)
    }
}
