/*
 * Starts StartActivity as the launcher does and checks which screen comes next. Without a saved
 * token, or with a token the server rejects, it is the login screen. With a valid saved token it
 * is the main screen, carrying the notification's Action. With the server down it is the retry
 * page. serve() starts a server, points the app at it and keeps it so @After can stop it; start()
 * checks that StartActivity is the launcher entry and waits up to 30 seconds for the next started
 * activity.
 */
package jp.taltevia.peacelite

import android.content.Intent
import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.models.AppLoginModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import prefs.LoginPrefs
import stubserver.ReplacementServer

/** J1: the start-up from the launcher. */
@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    /**
     * Stays null until serve() runs; the down-gateway test never sets it and stops its gateway
     * itself.
     */
    private var server: ReplacementServer? = null

    private fun serve(): ReplacementServer = ReplacementServer.start(0).also { server = it; pointAppAt(it.url()) }

    private fun start(): Class<*>? {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // Fails unless the package's launch intent names StartActivity, so these tests run the
        // real entry point.
        assertEquals(StartActivity::class.java, activity.packageManager
            .getLaunchIntentForPackage(activity.packageName)?.component?.className?.let { Class.forName(it) })
        return nextStartedActivity(30000)
    }

    @After
    fun stopServer() {
        server?.stop()
    }

    @Test
    fun withoutSavedTokenTheLoginScreenOpens() {
        serve()
        assertEquals(LoginActivity::class.java, start())
    }

    @Test
    fun savedTokenLogsThisDeviceInAndOpensTheMainScreenWithTheTappedAction() {
        val server = serve()
        // Logs in on the server with this device's own id, as StartActivity will, only to get a
        // valid token to save.
        val login = AppLoginModel().apply { AppSerialKey = "PSL-A1B2-C3D4-E5F6"; DeviceUniqueID = MyApplication.androidId }
        LoginPrefs.putString("login_info", ApiClient.login(login, false).SecurityToken)
        // Clears the token that login left on the client, so the main screen can only come from
        // StartActivity's own device login with the saved token.
        ApiClient.client.authToken = null
        // As a tapped notification starts the app: its Action goes on to the main screen.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        Robolectric.buildActivity(StartActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), StartActivity::class.java).putExtra("Action", "Message")).setup()
        // Peeks without taking, so the intent is still queued when it is read with its extras just
        // below.
        idleUntil(30000) { app.peekNextStartedActivity() != null }
        val main = app.nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("Message", main.getStringExtra("Action"))
        assertTrue(server.requests().contains("POST api/appservice/login/device"))
        assertTrue(MyApplication.instance.loginResult!!.IsValid)
    }

    @Test
    fun tokenTheServerNoLongerKnowsFallsBackToTheLoginScreen() {
        val server = serve()
        // A token the server never issued; the device login is still sent, and the login screen
        // follows from its failure.
        LoginPrefs.putString("login_info", "stale-token")
        assertEquals(LoginActivity::class.java, start())
        assertTrue(server.requests().contains("POST api/appservice/login/device"))
    }

    @Test
    fun serverDownOpensTheRetryPage() {
        val gateway = startDownGateway()
        try {
            assertEquals(RetryActivity::class.java, start())
        } finally {
            gateway.stop(0)
        }
    }
}
