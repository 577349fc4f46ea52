/*
 * Drives MainActivity under Robolectric against a new ReplacementServer for each test, checking
 * the home screen's next call time and the first-start steps: tutorial, GPS consent and setup.
 * Every test logs in through loginAndStart, which stores the first-start answers as preference
 * ints before the activity starts, so the answer a test leaves out decides which step it finds.
 * Results are read from views, preferences and the account the server recorded, with settle or
 * idleFor letting posted work run between clicks and checks.
 */
package jp.taltevia.peacelite.home

import jp.taltevia.peacelite.logIn
import jp.taltevia.peacelite.pointAppAt
import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import jp.taltevia.peacelite.AppDriver
import jp.taltevia.peacelite.MainActivity
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.RetryActivity
import app.alarm.billing.ApiClient
import app.ui.binding.RingtoneSettingsBinding
import app.home.FullScreenDialogFragment
import app.home.TutorialDialogFragment
import jp.taltevia.peacelite.ui.home.HomeFragment
import jp.taltevia.peacelite.ui.home.SetupFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.ReplacementServer
import util.BindingAdapters
import java.time.Duration

/** Home and the first-start steps, from MainActivity after a login against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private lateinit var server: ReplacementServer
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // A server per test keeps accounts from carrying over, and the app is pointed at its URL
        // before any login so every call reaches it.
        server = ReplacementServer.start(0)
        pointAppAt(server.url())
    }

    @After
    fun stopServer() = server.stop()

    /** Logs in with key, stores the first-start answers given (flag to value), then opens MainActivity. */
    private fun loginAndStart(key: String, invite: Boolean, vararg answers: Pair<String, Int>): AppDriver {
        val result = logIn(key, MyApplication.androidId, invite)
        MyApplication.instance.loginResult = result
        // The notification permission was asked before (its request opens no activity of the app).
        BindingAdapters.writeInt(2, context, "notify_confirmhown")
        // Written before the activity starts so its first-start checks already see them.
        for ((flag, value) in answers) BindingAdapters.writeInt(value, context, flag)
        return AppDriver().start(MainActivity::class.java).settle(quietMs = 1000)
    }

    @Test
    fun homeShowsTheNextCallTimeFromTheServer() {
        val driver = loginAndStart("PSL-A1B2-C3D4-E5F6", false,
            "TutorialShown" to 1, "gps_confirmhown" to -1, "alarm_confirmhown" to 1)
        val text = driver.fragment<HomeFragment>().binding.object1
        assertEquals(View.VISIBLE, text.visibility)
        // The text must be a four-digit year and two-digit month and day joined by slashes, then
        // hours and minutes; passing the text as the message shows what was on screen when it
        // fails.
        assertTrue(text.text.toString(), Regex("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}").matches(text.text))
    }

    @Test
    fun tutorialPagesSlideBothWaysAndCompletionIsStored() {
        val driver = loginAndStart("PSL-A1B2-C3D4-E5F6", false, "gps_confirmhown" to -1, "alarm_confirmhown" to 1)
        val tutorial = driver.fragment<TutorialDialogFragment>()
        // Reads the visibility of the view with that id in the tutorial's root, to tell which page
        // is showing.
        val page = { id: Int -> tutorial.binding.root.findViewById<View>(id).visibility }
        tutorial.binding.rightContainer.performClick()
        // Moves the main looper a second ahead so the page change posted by the click runs before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(page(R.drawable.tutorial2), page(R.drawable.tutorial3)))
        tutorial.binding.positiveButton.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(page(R.drawable.tutorial2), page(R.drawable.tutorial3)))
        // From the tutorial2 page, four rightContainer clicks, each settled for 400 ms, are
        // expected to pass the last page and store TutorialShown as 1.
        repeat(4) { tutorial.binding.rightContainer.performClick(); driver.settle(quietMs = 400) }
        assertEquals(1, BindingAdapters.readInt(context, "TutorialShown"))
        assertTrue(tutorial.viewModel.completed)
    }

    @Test
    fun gpsConsentSendsTheDeviceLocation() {
        // The location permissions are granted ahead, so the app's permission checks pass without
        // a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLocationEnabled(true)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 35.68; longitude = 139.76; time = System.currentTimeMillis() })
        // gps_confirmhown is left out, so the GPS consent dialog is the step that comes up.
        val driver = loginAndStart("PSL-A1B2-C3D4-E5F6", false, "TutorialShown" to 1, "alarm_confirmhown" to 1)
        // The agree button.
        driver.fragment<FullScreenDialogFragment>().binding.object1.performClick()
        driver.settle(quietMs = 1500)
        assertEquals(1, BindingAdapters.readInt(context, "gps_confirmhown"))
        // last() takes the newest location the server stored, and 0.001 is the tolerance for
        // comparing doubles.
        assertEquals(35.68, server.account("PSL-A1B2-C3D4-E5F6").locations.last().Latitude, 0.001)
    }

    @Test
    fun gpsDialogKeepsItsViewModelAcrossARotation() {
        val driver = loginAndStart("PSL-A1B2-C3D4-E5F6", false, "TutorialShown" to 1, "alarm_confirmhown" to 1)
        val model = driver.fragment<FullScreenDialogFragment>().viewModel
        // Recreates the newest activity as a rotation does; assertSame then needs the new fragment
        // to hold the very same view model object.
        driver.controllers.last().recreate()
        assertSame(model, driver.fragment<FullScreenDialogFragment>().viewModel)
    }

    /** The setup page's steps with valid input, up to the button that posts it. */
    private fun fillInSetup(binding: RingtoneSettingsBinding) {
        // volumeInput takes the nickname: the last test reads this text back as NickName, and
        // leaving it empty stops clearButton's step.
        binding.volumeInput.setText("Hanako")
        binding.clearButton.performClick()
        // Set on the view model directly; binding.viewModel!! throws if none is bound.
        binding.viewModel!!.callTime.value = java.time.LocalTime.of(8, 30)
        binding.nextButton.performClick()
        binding.nameInput.setText("090-1234-5678")
    }

    @Test
    fun failedSetupGoesToTheRetryPage() {
        val driver = loginAndStart("INV-3141-5926", true,
            "TutorialShown" to 1, "gps_confirmhown" to -1, "alarm_confirmhown" to 1)
        val binding = driver.fragment<SetupFragment>().binding
        fillInSetup(binding)
        // The login has expired on the server meanwhile.
        ApiClient.client.authToken = "expired"
        binding.previewButton.performClick()
        driver.settle(quietMs = 1500)
        assertTrue(driver.activity is RetryActivity)
        // The test expects the invite login to belong to this account, which must still require
        // setup after the failed post.
        assertTrue(server.account("PSL-Q1W2-E3R4-T5Y6").requireSetup)
    }

    @Test
    fun setupSaysWhatIsMissingThenPostsAndTheAccountNoLongerRequiresSetup() {
        val driver = loginAndStart("INV-3141-5926", true,
            "TutorialShown" to 1, "gps_confirmhown" to -1, "alarm_confirmhown" to 1)
        val binding = driver.fragment<SetupFragment>().binding
        // A missing nickname stops the step with an alert that says why.
        binding.clearButton.performClick()
        driver.settle(quietMs = 300)
        // The alert, which asks for a name, is read from the latest dialog's standard message
        // view.
        assertEquals("お名前を入力してください。",
            ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(android.R.id.message).text.toString())
        fillInSetup(binding)
        binding.previewButton.performClick()
        driver.settle(quietMs = 1500)
        val account = server.account("PSL-Q1W2-E3R4-T5Y6")
        // After the post the account no longer requires setup and holds the nickname typed in
        // fillInSetup.
        assertFalse(account.requireSetup)
        assertEquals("Hanako", account.contract.NickName)
    }
}
