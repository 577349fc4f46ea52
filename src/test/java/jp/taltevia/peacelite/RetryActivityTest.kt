/*
 * Starts RetryActivity with the launch extra set to Start and checks what happens after a failed
 * start-up. When the server answers, the retry button or the back key pings it and starts
 * StartActivity again. When the ping fails or times out, the button is enabled again. Each test
 * starts its own server or gateway and stops it in finally, so a failed assertion doesn't leave a
 * port open.
 */
package jp.taltevia.peacelite

import android.content.Intent
import android.os.Looper
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.SocketTimeoutException
import stubserver.ReplacementServer

/** J2: the retry page pings again. */
@RunWith(RobolectricTestRunner::class)
class RetryActivityTest {

    private fun retryPage(): RetryActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), RetryActivity::class.java)
            .putExtra(RetryActivity.EXTRA_LAUNCH_ACTIVITY, "Start")
        // setup() takes the activity through create, start and resume, so its views and button
        // listener exist when this returns.
        return Robolectric.buildActivity(RetryActivity::class.java, intent).setup().get()
    }

    /**
     * Builds a new retry page on every call and clicks its button; the button is returned so the
     * caller can check that it is enabled again afterwards.
     */
    private fun clickRetry(): Button = retryPage().findViewById<Button>(R.id.retry_Button).also { it.performClick() }

    @Test
    fun retryWithTheServerUpRunsTheStartAgain() {
        val server = ReplacementServer.start(0)
        try {
            pointAppAt(server.url())
            clickRetry()
            assertEquals(StartActivity::class.java, nextStartedActivity())
            // The request log shows that the retry really pinged the server, not only that
            // StartActivity was started.
            assertTrue(server.requests().contains("GET api/appservice/ping"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun backAlsoRetries() {
        val server = ReplacementServer.start(0)
        try {
            pointAppAt(server.url())
            retryPage().onBackPressedDispatcher.onBackPressed()
            assertEquals(StartActivity::class.java, nextStartedActivity())
        } finally {
            server.stop()
        }
    }

    @Test
    fun aTimeoutOnAWorkerThreadEnablesTheButtonAgain() {
        // The button is disabled by hand, as it is while a retry is in progress.
        val button = retryPage().findViewById<Button>(R.id.retry_Button).apply { isEnabled = false }
        // The default handler is the one the app installed; the timeout goes to it from another
        // thread, as one from an IO thread would, and any throwable escaping it is kept so the
        // test can fail on it.
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        var thrown: Throwable? = null
        val worker = Thread { try { handler.uncaughtException(Thread.currentThread(), SocketTimeoutException()) } catch (t: Throwable) { thrown = t } }
        worker.start()
        worker.join()
        // The button change only shows after the main looper has run, so the looper is idled after
        // join and before the button is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(thrown)
        assertTrue(button.isEnabled)
    }

    @Test
    fun failedRetryEnablesTheButtonAgain() {
        val gateway = startDownGateway()
        try {
            val button = clickRetry()
            // Every call to the gateway answers 502, so no activity may start within the 3
            // seconds.
            assertNull(nextStartedActivity(3000))
            assertTrue(button.isEnabled)
        } finally {
            gateway.stop(0)
        }
    }
}
