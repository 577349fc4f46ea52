/*
 * Starts a ReplacementServer before each test and points the app at its URL, so logins and calls
 * get the replacement server's responses; the server is stopped after each test.
 */
package app.network

import jp.taltevia.peacelite.pointAppAt
import app.alarm.billing.ApiClient as Api
import jp.taltevia.peacelite.models.AppLoginModel
import jp.taltevia.peacelite.models.LocationModel
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.ReplacementServer

/** The app's HTTP client against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    private lateinit var server: ReplacementServer

    @Before
    fun startServer() {
        server = ReplacementServer.start(0)
        pointAppAt(server.url())
    }

    @After
    fun stopServer() = server.stop()

    private fun login(key: String) = Api.login(AppLoginModel().apply { AppSerialKey = key; DeviceUniqueID = "device-1" }, false)

    @Test
    fun validKeyLogsInAndItsTokenIsSentAsBearer() {
        val result = login("PSL-A1B2-C3D4-E5F6")
        assertTrue(result.IsValid)
        // The token from the login is set on the shared client before the next call; otherwise
        // getNextTime would be sent without it.
        Api.client.authToken = result.SecurityToken
        val next = Api.getNextTime(AppLoginModel().apply { DeviceUniqueID = "device-1" })
        // Allows a minute of slack, so a next time equal to the server's current time still
        // passes.
        assertTrue(next!!.NextTime.isAfter(java.time.LocalDateTime.now().minusMinutes(1)))
    }

    @Test
    fun invalidKeyGivesAnInvalidResult() {
        assertFalse(login("PSL-0000-0000-0000").IsValid)
    }

    @Test
    fun callWithoutTokenGets401() {
        // Without a token, getContract must throw SecurityException, while sendLocation must throw
        // IllegalAccessException.
        assertThrows(SecurityException::class.java) { Api.getContract() }
        assertThrows(IllegalAccessException::class.java) { Api.sendLocation(LocationModel()) }
    }
}
