/*
 * Checks the purchase and restore page that LoginActivity opens from its login page, then the
 * contract, account-deletion and about pages inside MainActivity, all against a ReplacementServer.
 * Before each test the server starts, the app is aimed at it and an account logs in. Afterwards
 * the test purchases queued on BillingClient are cleared and the server stops. Outcomes are read
 * from the page's view model, alert dialogs, the purchases and requests the server recorded, and
 * the next started activity. On MainActivity pages, screen and tap find views by their visible
 * text, so the tests depend on the labels shown.
 */
package jp.taltevia.peacelite

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.alarm.billing.ApiClient
import app.network.Analytics
import app.network.Subscription
import app.action.ActionInvoker
import androidx.navigation.fragment.NavHostFragment
import app.prefs.saveBooleanPreference
import jp.taltevia.peacelite.ui.login.BillingFragment
import jp.taltevia.peacelite.ui.login.LoginFragment
import app.ui.binding.ArticleDetailBinding
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** Against the replacement server: J5 purchase and restore (the page LoginActivity opens), J18 contract, J19 account deletion and J22 about (their pages in MainActivity). */
@RunWith(RobolectricTestRunner::class)
class PurchaseAndContractTest {

    private val key = "PSL-A1B2-C3D4-E5F6"
    private lateinit var server: ReplacementServer
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        server = ReplacementServer.start(0)
        pointAppAt(server.url())
        logIn(key, "purchase-test")
    }

    @After
    fun stop() {
        BillingClient.clearTestPurchases()
        server.stop()
    }

    /** The purchase page as LoginActivity opens it from the login page's invite button, once its product is loaded. */
    private fun purchasePage(): ArticleDetailBinding {
        // The token from the login in start is cleared and app_initialized is set, so
        // LoginActivity opens on its login page rather than the terms.
        ApiClient.client.authToken = null
        RuntimeEnvironment.getApplication().saveBooleanPreference("app_initialized", true)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val host = login.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        idleUntil { host.childFragmentManager.primaryNavigationFragment is LoginFragment }
        (host.childFragmentManager.primaryNavigationFragment as LoginFragment).binding.object6.performClick()
        // A non-empty title shows the product has loaded. The safe cast keeps the wait going while
        // the login page is still in front.
        idleUntil { (host.childFragmentManager.primaryNavigationFragment as? BillingFragment)?.binding?.titleText?.text?.isNotEmpty() == true }
        return (host.childFragmentManager.primaryNavigationFragment as BillingFragment).binding
    }

    /**
     * Null when no AlertDialog has been shown or it has no message view, which keeps idleUntil
     * polling.
     */
    private fun alertText() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()

    /**
     * also queues the purchase on BillingClient as it is built, so calling this is what gives the
     * device an owned purchase. The returned object lets tests check whether it was acknowledged.
     */
    private fun testPurchase() = Purchase("""{"orderId":"GPA.1","packageName":"jp.taltevia.peacelite",
        "productId":"peacelite_monthly","purchaseTime":1,"purchaseState":0,"purchaseToken":"token-1","acknowledged":false}""", "").also { BillingClient.addTestPurchase(it) }

    @Test
    fun purchaseAndRestoreFindNothingWhileUnpaid() {
        val page = purchasePage()
        assertEquals("PeaceLite (monthly)", page.titleText.text.toString())
        // With no purchase queued, Next ends in the view model's error state instead of starting
        // an activity.
        page.nextButton.performClick()
        idleUntil { page.viewModel!!.hasError.value == true }
        assertEquals("お支払いが完了しませんでした。", page.viewModel!!.errorMessage.value)
        page.root.findViewById<android.view.View>(R.id.restoreButton).performClick()
        idleUntil { alertText() == "復元できるご購入はありません。" }
        // Neither the failed purchase nor the empty restore sent anything to the server.
        assertTrue(server.purchases().isEmpty())
    }

    @Test
    fun purchaseGivenByATestIsSentThenLogsInWithTheReturnedKey() {
        testPurchase()
        val page = purchasePage()
        page.nextButton.performClick()
        // Next with the queued purchase sends it to the server, whose returned key is used to log
        // in, so MainActivity is the next activity.
        assertEquals(MainActivity::class.java, nextStartedActivity())
        assertEquals(1, server.purchases().size)
        assertEquals(false, page.viewModel!!.hasError.value)
    }

    @Test
    fun restoreSendsTheOwnedPurchaseAcknowledgesItThenLogsInWithTheReturnedKey() {
        // A purchase of another product is queued first. Restore must pick the peacelite_monthly
        // one and leave this one unacknowledged.
        val other = Purchase("""{"orderId":"GPA.0","productId":"other_product","purchaseToken":"token-0","acknowledged":false}""", "")
        BillingClient.addTestPurchase(other)
        val restored = testPurchase()
        purchasePage().root.findViewById<android.view.View>(R.id.restoreButton).performClick()
        assertEquals(MainActivity::class.java, nextStartedActivity())
        // The recorded JSON carries the matching purchase's token, token-1.
        assertEquals("token-1", server.purchases()[0].get("PurchaseToken").asString)
        assertTrue(restored.isAcknowledged)
        assertFalse(other.isAcknowledged)
    }

    /** The texts the activity shows, after its pages have settled. */
    private fun screen(): String {
        fun texts(v: android.view.View): List<String> = when {
            // isShown also requires every ancestor to be visible and the view to be attached, so
            // hidden subtrees contribute nothing.
            !v.isShown -> emptyList()
            v is android.widget.TextView -> listOf(v.text.toString())
            v is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        return texts(activity.window.decorView).joinToString("\n")
    }

    private fun tap(label: String) {
        // Matches only a shown Button whose text equals label exactly, taking the first in
        // depth-first order; !! fails the test when none is found.
        fun button(v: android.view.View): android.widget.Button? = if (v is android.widget.Button && v.text == label && v.isShown) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { button(g.getChildAt(it)) } }
        button(activity.window.decorView)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens [page] in MainActivity (the purchase tests run without it: its home calls would fail logged out). */
    private fun open(page: Int, shown: String) {
        // A fresh MainActivity is built per call, after start's login, so its pages load for the
        // logged-in account.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        util.BindingAdapters.findNavController(activity).navigate(page)
        // Waits until the expected text appears anywhere on screen, which shows the page's data
        // has arrived.
        idleUntil { screen().contains(shown) }
    }

    @Test
    fun contractPageShowsNicknameAndSerialKeyAndAsksBeforeCancelling() {
        open(R.id.priceMenuButton, key)
        // Passing screen() as the failure message prints every visible text when the nickname is
        // missing.
        assertTrue(screen(), screen().contains("はなこ"))
        tap("解約する")
        // tap already idled the looper, so the confirm dialog is showing; only its question is
        // checked, and it is never answered.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("ご契約を解約してよろしいですか？", dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun accountDeletionDeletesTheContractAndLogsOut() {
        open(R.id.navDashboard, "元に戻すことはできません")
        tap("アカウントを削除する")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deletion runs asynchronously. The wait ends once the server has seen the DELETE and the
        // auth token has been cleared.
        idleUntil { server.requests().contains("DELETE api/appservice/contract/all") && ApiClient.client.authToken == null }
        assertEquals(StartActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun aboutPageOpensTheTermsDialogAndTheFaq() {
        val shown = ArrayList<Any?>()
        // Replacing the ShowTermsDialog handler records two of the dispatched arguments instead of
        // opening the dialog, so the test reads exactly what the page sent.
        Analytics.handlers["ShowTermsDialog"] = Subscription(this, object : ActionInvoker {
            override fun invoke(p0: Any?, p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? = shown.addAll(listOf(p1, p2))
        })
        open(R.id.aboutMenuButton, "よくある質問")
        // The button does nothing until the terms article has arrived.
        idleUntil { tap("利用規約"); shown.isNotEmpty() }
        assertEquals("利用規約", shown[0])
        assertTrue(shown[1].toString().contains("本規約は、本アプリの利用条件を定めるものです。"))
        tap("よくある質問")
        // The FAQ opens through an ACTION_VIEW intent rather than a page in the app.
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
    }
}
