/*
 * Runs LoginActivity against a ReplacementServer and covers the first-start terms flow and three
 * serial-key outcomes: accepted, rejected with a server error, and bound elsewhere and moved after
 * a confirm. The server is started and the app aimed at it while the test instance is built,
 * before any activity exists. It is stopped after each test. shown reads the destination fragment
 * the NavHostFragment currently holds, and logIn skips the terms, types a key and presses login,
 * leaving the outcome to each test.
 */
package jp.taltevia.peacelite

import app.action.AppHolder
import android.app.AlarmManager
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import app.prefs.getBooleanPreference
import app.prefs.saveBooleanPreference
import app.ui.binding.TermsPageBinding
import jp.taltevia.peacelite.ui.login.LoginFragment
import jp.taltevia.peacelite.ui.login.TermsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import prefs.LoginPrefs
import push.PushTokenSource
import stubserver.ReplacementServer

/** J3 and J4: the first-start terms and the serial-key login on LoginActivity. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * Property initializers run in order, so the server exists and the app points at its url
     * before the init block and before any activity starts. JUnit builds a new instance per test,
     * so each test gets its own server.
     */
    private val server = ReplacementServer.start(0).also { pointAppAt(it.url()) }

    init {
        // A dialog another test left in front would take this test's "BackPage".
        AppHolder.dialog = null
    }
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stopServer() {
        server.stop()
    }

    private fun shown(activity: LoginActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    /** Scrolls the pane as a drag does (ScrollView keeps it within its text), first part of the way, then to the end. */
    private fun scroll(view: android.widget.ScrollView, toEnd: Boolean) {
        // Half the ScrollView's own height moves the pane only partway, while the child's full
        // height reaches the end. Idling then runs whatever the scroll change posted before button
        // states are read.
        view.scrollTo(0, if (toEnd) view.getChildAt(0).height else view.height / 2)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstStartShowsTheTermsUntilBothPanesAreReadThenStoresItsEnd() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idleUntil { shown(activity) is TermsFragment }
        val terms = (shown(activity) as TermsFragment).binding as TermsPageBinding
        // Both texts come from the server's article request, so the wait ends only once that
        // request is in the log.
        idleUntil { terms.titleText.text.isNotEmpty() && terms.messageText.text.isNotEmpty() }
        assertTrue(server.requests().contains("GET api/appservice/article/Terms/1"))
        // Next stays disabled until the top pane has been scrolled to its end; the partial scroll
        // that follows must not enable it.
        assertFalse(terms.nextButton.isEnabled)
        scroll(terms.topScroll, toEnd = false)
        assertTrue(terms.topScroll.scrollY > 0)
        assertFalse(terms.nextButton.isEnabled)
        scroll(terms.topScroll, toEnd = true)
        assertTrue(terms.nextButton.isEnabled)
        terms.nextButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After Next, the close button is gated in the same way by the bottom pane.
        assertFalse(terms.closeButton.isEnabled)
        scroll(terms.bottomScroll, toEnd = true)
        assertTrue(terms.closeButton.isEnabled)
        terms.closeButton.performClick()
        idleUntil { shown(activity) is LoginFragment }
        // Closing the terms stores app_initialized, which logIn sets directly to bypass this flow.
        assertTrue(app.getBooleanPreference("app_initialized", false))
    }

    private fun logIn(key: String): LoginActivity {
        // With app_initialized true, the activity opens on the login page instead of the terms.
        app.saveBooleanPreference("app_initialized", true)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idleUntil { shown(activity) is LoginFragment }
        // The binding's object2 is the key field and object5 the button that submits it.
        val field = (shown(activity) as LoginFragment).binding.object2 as EditText
        field.setText(key)
        (shown(activity) as LoginFragment).binding.object5.performClick()
        return activity
    }

    @Test
    fun validKeyLogsInSchedulesTheAlarmAndOpensTheMainScreen() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // A key the server accepts. The test then expects the main screen, a POST to the login
        // endpoint, a stored login_info, this device's push token on the account, and a scheduled
        // alarm.
        logIn("PSL-A1B2-C3D4-E5F6")
        assertEquals(MainActivity::class.java, nextStartedActivity())
        assertTrue(server.requests().contains("POST api/appservice/login"))
        assertTrue(LoginPrefs["login_info"]!!.isNotEmpty())
        assertEquals(PushTokenSource.token(app), server.account("PSL-A1B2-C3D4-E5F6").appMessageID)
        val alarms = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        assertNotNull(shadowOf(alarms).nextScheduledAlarm)
    }

    @Test
    fun invalidKeyShowsTheServerErrorAndStays() {
        logIn("PSL-0000-0000-0000")
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.loginErrorServer),
            alert.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        // A rejected key leaves login_info unset, so the lookup returns null.
        assertEquals(null, LoginPrefs["login_info"])
    }

    @Test
    fun keyInUseElsewhereIsMovedHereAfterTheConfirm() {
        // This key is bound to another device. The server first asks for a confirm, and the
        // positive button leads to a PUT that binds the account to this device's androidId.
        logIn("PSL-Z9Y8-X7W6-V5U4")
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(MainActivity::class.java, nextStartedActivity())
        assertTrue(server.requests().contains("PUT api/appservice/login"))
        assertEquals(MyApplication.androidId, server.account("PSL-Z9Y8-X7W6-V5U4").boundDevice)
    }
}
