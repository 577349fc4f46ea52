/*
 * Runs the app from StartActivity under Robolectric against a local ReplacementServer and prints
 * the screen it settles on. main runs that single test through JUnitCore, prints each failure's
 * trace and exits with 1 if any failed, 0 otherwise.
 */
package jp.taltevia.peacelite

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.ReplacementServer
import kotlin.system.exitProcess

/**
 * The README's start command: the app under Robolectric from its launcher, StartActivity, against the
 * replacement server on this machine; prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner::class)
class StartRun {

    @Test
    fun run() {
        val server = ReplacementServer.start(0)
        // Only the property is set here; unlike pointAppAt, the client's base url and token are
        // left as they are.
        System.setProperty("server_url", server.url())
        try {
            println(AppDriver().start(StartActivity::class.java).settle().screen())
        } finally {
            server.stop()
        }
    }
}

fun main() {
    val result = JUnitCore.runClasses(StartRun::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
