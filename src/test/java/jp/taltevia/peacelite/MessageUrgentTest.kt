/*
 * Logs into a ReplacementServer account, starts MainActivity, and follows the message list and the
 * urgent-send page, finding views by their visible text. startServer runs before each test: it
 * starts the server, aims the app at it, stores preference values that keep first-start dialogs
 * away, and clears AppHolder.dialog. start then logs in and builds the activity, so each test
 * calls it before touching activity. settle and idleUntil wait out the server round trips, and
 * assertions read both the screen and the account state the server recorded.
 */
package jp.taltevia.peacelite

import app.action.AppHolder
import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.ReplacementServer
import util.BindingAdapters

/** J20 messages and J21 urgent message, from MainActivity against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class MessageUrgentTest {

    private lateinit var server: ReplacementServer
    /**
     * Assigned only by start; reading it before then throws.
     */
    private lateinit var activity: MainActivity
    private val key = "PSL-A1B2-C3D4-E5F6"

    @Before
    fun startServer() {
        server = ReplacementServer.start(0)
        pointAppAt(server.url())
        // The tutorial, GPS and exact-alarm dialogs of a first start are taken as answered: a
        // dialog in front would take the "back" of the message page or hide the alert.
        BindingAdapters.writeInt(1, RuntimeEnvironment.getApplication(), "TutorialShown")
        BindingAdapters.writeInt(-1, RuntimeEnvironment.getApplication(), "gps_confirmhown")
        BindingAdapters.writeInt(1, RuntimeEnvironment.getApplication(), "alarm_confirmhown")
        AppHolder.dialog = null
    }

    @After
    fun stopServer() = server.stop()

    private fun start(key: String, invite: Boolean = false) {
        logIn(key, invite = invite)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Runs the main looper until [done] holds (10 s at most). */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            // idleFor advances the looper clock by 50 ms so delayed posts fire, and the real sleep
            // gives background threads time. On timeout it returns quietly, leaving the caller's
            // own check to fail.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** The shown text view whose text is [text], or null. */
    private fun shown(text: String, view: View = activity.window.decorView): TextView? {
        // Only VISIBLE passes, so an INVISIBLE or GONE view cuts off its whole subtree from the
        // search.
        if (view.visibility != View.VISIBLE) return null
        if (view is TextView && view.text.toString() == text) return view
        // Depth-first, so the first match in child order wins.
        if (view is ViewGroup) for (i in 0 until view.childCount) shown(text, view.getChildAt(i))?.let { return it }
        return null
    }

    @Test
    fun messageRowOpensItsTextMarksItReadAndGoesBack() {
        start(key)
        activity.binding.navView.findViewById<Button>(R.id.messageMenuButton).performClick()
        // Message 2 is read from the server's own data, so the title, text and ConfirmTime checked
        // below are the ones the server holds.
        val message = server.account(key).messages.first { it.MessageID == 2L }
        settle { shown(message.Title) != null }
        (shown(message.Title)!!.parent as View).performClick()
        settle { shown(message.Message) != null }
        assertNotNull(shown(message.Message))
        // ConfirmTime is filled in on the server's record once the app reports the message as
        // read.
        settle { message.ConfirmTime != null }
        assertNotNull(message.ConfirmTime)
        shown(activity.getString(R.string.bind_back))!!.performClick()
        settle { shown(message.Message) == null }
        assertEquals(R.id.messageMenuButton, BindingAdapters.findNavController(activity).currentDestination?.id)
    }

    @Test
    fun urgentChoiceIsSentWithTheLocation() {
        val app = RuntimeEnvironment.getApplication()
        // The permission and a simulated GPS fix are in place before start, so a location is
        // available when the urgent page sends.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER)
            .apply { latitude = 35.68; longitude = 139.76; time = System.currentTimeMillis() })
        start(key)
        BindingAdapters.findNavController(activity).navigate(R.id.urgentFragment)
        settle { shown("電話をください") != null }
        (shown("電話をください")!!.parent as View).performClick()
        val sends = server.account(key).urgentSends
        settle { ShadowToast.getTextOfLatestToast() != null }
        // single() also fails if more than one send was recorded; the tapped row is expected to
        // send ChoiceID 2.
        assertEquals(2, sends.single().ChoiceID.toInt())
        assertEquals(35.68, sends[0].Latitude!!, 1e-6)
        assertEquals(139.76, sends[0].Longitude!!, 1e-6)
        assertEquals("「電話をください」を送りました。", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun accountThatCannotSendGetsTheAlert() {
        start("INV-3141-5926", invite = true)
        // The home's first load ends on the setup page this account still needs; the urgent page
        // opens after it, so the two navigations can't race.
        idleUntil { BindingAdapters.findNavController(activity).currentDestination?.id == R.id.setupFragment }
        BindingAdapters.findNavController(activity).navigate(R.id.urgentFragment)
        val text = activity.getString(R.string.app_error_notlogon)
        // Matching the message text, rather than only a showing dialog, makes sure the alert found
        // is this error's.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == text }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(text, ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }
}
