/*
 * Helpers shared by the tests in this package. They point the app at a server, log in, start a
 * gateway that fails every call, and pump the main looper while the app's network calls finish on
 * other threads. pointAppAt has to run before logIn, since logIn talks to whatever ApiClient
 * points at.
 */
package jp.taltevia.peacelite

import android.content.Intent
import android.os.Looper
import app.alarm.billing.ApiClient
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import jp.taltevia.peacelite.models.AppLoginModel
import jp.taltevia.peacelite.models.LoginResult
import java.net.InetSocketAddress
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Points the app's server setting (and the client made from it) at [url]. */
fun pointAppAt(url: String) {
    // Both the property and the existing client are set; the token is cleared so no request
    // carries a token issued by another server.
    System.setProperty("server_url", url)
    ApiClient.client.baseUrl = url
    ApiClient.client.authToken = null
}

/** Logs [key] in on the server the app points at and keeps its token on the client; the result. */
fun logIn(key: String, device: String = "device-1", invite: Boolean = false): LoginResult =
    ApiClient.login(AppLoginModel().apply { AppSerialKey = key; DeviceUniqueID = device }, invite)
        .also { ApiClient.client.authToken = it.SecurityToken }

/** A gateway whose server behind it is down: every call answers 502. */
fun startDownGateway(): HttpServer {
    // Port 0 picks a free port on the loopback address, and that port is read back below to build
    // the url.
    val gateway = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    // Length -1 sends the 502 with no body, and close ends the exchange so the app's call returns
    // at once.
    gateway.createContext("/") { it.sendResponseHeaders(502, -1); it.close() }
    gateway.start()
    pointAppAt("http://" + InetAddress.getLoopbackAddress().hostAddress + ":" + gateway.address.port + "/")
    return gateway
}

/** Runs the main looper until [condition] holds (the app's requests run on IO threads), and asserts it. */
fun idleUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
    // Polls every 20 ms for up to timeoutMs, 15 s by default; the final assert checks the
    // condition once more, so a timeout fails the test instead of returning quietly.
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue(condition())
}

/** Runs the main looper until the app starts an activity by class; that class, or null. */
fun nextStartedActivity(timeoutMs: Long = 15000): Class<*>? {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        val next: Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The shadow's nextStartedActivity takes the intent off the queue, so each start is
        // returned once; an intent without a component is dropped and the loop keeps waiting.
        if (next?.component != null) return Class.forName(next.component!!.className)
        Thread.sleep(50)
    }
    return null
}
