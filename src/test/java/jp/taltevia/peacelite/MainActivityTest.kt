/*
 * Exercises MainActivity by itself: menu navigation, the drawer opened by Up, the launch intent's
 * Action extra, and the CrashHandler installed as the default uncaught-exception handler. It also
 * covers messages dispatched through Analytics that show alerts, change pages, log out or ask for
 * a confirm. Navigation is read from the NavController that BindingAdapters.findNavController
 * finds for the activity, and dialogs through ShadowDialog.getLatestDialog. Most messages post
 * their work, so tests idle the main looper before reading the result.
 */
package jp.taltevia.peacelite

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Button
import android.widget.TextView
import java.net.SocketTimeoutException
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import app.action.CrashHandler
import app.action.showConfirm
import app.network.Analytics
import app.alarm.billing.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import prefs.LoginPrefs
import util.BindingAdapters

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun start(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun menuButtonsOpenTheirPages() {
        val activity = start()
        val navController = BindingAdapters.findNavController(activity)
        // The pages' own views are not built here (most need the data-binding mapper); the
        // controller reaches each destination as the button is clicked. messageMenuButton joins
        // once MessageFragment builds.
        val ids = MainActivity.MENU_BUTTON_IDS.filter { it != R.id.messageMenuButton }
        // Each click is checked right after it, so a button that fails to navigate is reported on
        // its own id. Button ids double as destination ids.
        for (id in ids.reversed()) {
            activity.binding.navView.findViewById<Button>(id).performClick()
            assertEquals(id, navController.currentDestination?.id)
        }
    }

    @Test
    fun upOnATopLevelPageOpensTheDrawer() {
        val activity = start()
        val drawerLayout = activity.binding.drawerLayout
        // onSupportNavigateUp returns true when it handled Up; on a top-level page that means
        // opening the drawer rather than popping a page.
        assertTrue(activity.onSupportNavigateUp())
        // Nothing draws under Robolectric, so the drawer's slide is stepped here.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            drawerLayout.computeScroll()
        }
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun actionExtraOpensItsPage() {
        val intent = Intent(Intent.ACTION_MAIN).setClassName("jp.taltevia.peacelite", MainActivity::class.java.name)
            .putExtra("Action", "Question")
        val navController = BindingAdapters.findNavController(start(intent))
        // "Question" opens home over the start page.
        assertEquals(R.id.mainMenuButton, navController.previousBackStackEntry?.destination?.id)
        assertEquals(R.id.mainMenuButton, navController.currentDestination?.id)
    }

    @Test
    fun resumingAgainNeitherRepeatsTheActionNorNestsTheCrashHandler() {
        val intent = Intent(Intent.ACTION_MAIN).setClassName("jp.taltevia.peacelite", MainActivity::class.java.name)
            .putExtra("Action", "Config")
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val navController = BindingAdapters.findNavController(controller.get())
        // Captured after the first resume, so the handler installed by a second resume can be
        // compared with it.
        val first = Thread.getDefaultUncaughtExceptionHandler() as CrashHandler
        // pause then resume runs onResume again with the same intent. The page must stay Config
        // with home still beneath it, not pushed a second time.
        controller.pause().resume()
        assertEquals(R.id.configMenuButton, navController.currentDestination?.id)
        assertEquals(R.id.mainMenuButton, navController.previousBackStackEntry?.destination?.id)
        // Identical fallbacks show the second handler did not wrap the first. Had it nested, its
        // fallback would be the first CrashHandler rather than that handler's own fallback.
        assertSame(first.fallbackHandler, (Thread.getDefaultUncaughtExceptionHandler() as CrashHandler).fallbackHandler)
    }

    @Test
    fun crashHandlerShowsTheRetryPageOnceAndForwardsWhatItCannotHandle() {
        val activity = start()
        val forwarded = ArrayList<Throwable>()
        // The lambda serves as the fallback and records every throwable passed on to it.
        val handler = CrashHandler(activity, { _, e -> forwarded.add(e) }, 0)
        val thread = Thread.currentThread()
        // A SocketTimeoutException with an activity in front starts RetryActivity; the idle lets
        // the start be recorded.
        handler.uncaughtException(thread, SocketTimeoutException())
        idle()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(RetryActivity::class.java.name, next.component?.className)
        // A second network failure is taken as handled; any other failure goes on.
        val bug = IllegalStateException()
        handler.uncaughtException(thread, SocketTimeoutException())
        handler.uncaughtException(thread, bug)
        // With no activity in front, nothing can show the retry page.
        MyApplication.instance.currentActivity = null
        val late = SocketTimeoutException()
        handler.uncaughtException(thread, late)
        // Exactly these two, in this order, were forwarded, so neither timeout raised while an
        // activity was current reached the fallback.
        assertEquals(listOf<Throwable>(bug, late), forwarded)
    }

    @Test
    fun messagesShowAnAlertAndChangeThePage() {
        val activity = start()
        Analytics.dispatch(this, "ShowAlert", "通信エラー")
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("通信エラー", dialog.findViewById<TextView>(android.R.id.message).text.toString())

        // ShowPage takes a destination id and navigates the activity's controller to it.
        Analytics.dispatch(this, "ShowPage", R.id.setupFragment)
        idle()
        assertEquals(R.id.setupFragment, BindingAdapters.findNavController(activity).currentDestination?.id)

        // The text input dialog (the payment code) offers a text keyboard.
        Analytics.dispatch(this, "ShowEditText", "お支払いコード", "", { _: Any? -> })
        idle()
        // Depth-first search of the dialog's view tree for the first EditText, since the test has
        // no id for the field.
        fun input(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { input(g.getChildAt(it)) } }
        val field = input(ShadowDialog.getLatestDialog().window!!.decorView)!!
        // Masking with TYPE_MASK_CLASS compares only the input class, ignoring variations and
        // flags.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.inputType and InputType.TYPE_MASK_CLASS)
    }

    @Test
    fun logoutForgetsTheTokenAndStartsAgain() {
        start()
        LoginPrefs.putString("login_info", "token")
        ApiClient.client.authToken = "token"
        Analytics.dispatch(this, "Logout")
        // Read right after the dispatch with no idle, so Logout must clear the stored token and
        // ApiClient within the dispatch call itself.
        assertNull(LoginPrefs["login_info"])
        assertNull(ApiClient.client.authToken)
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(StartActivity::class.java.name, next.component?.className)
    }

    @Test
    fun confirmAnswersOneForOk() {
        start()
        var answer: Int? = null
        // showConfirm runs in a coroutine launched on Dispatchers.Main, whose work waits for the
        // main looper. Idling lets it show the dialog and, after the click, resume with the
        // answer.
        CoroutineScope(Dispatchers.Main).launch { answer = this.showConfirm(R.string.menu_price, R.string.menu_config) }
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("OK", ok.text.toString())
        ok.performClick()
        idle()
        // The positive button answers 1.
        assertEquals(1, answer)
    }
}
