/*
 * The retry screen. onCreate reads which launch failed, then wires the button to pingServer and
 * registers BackHandler for the back press. pingServer disables the button, builds a ping request
 * and passes it to retryCheck in lifecycleScope with two continuations. The first continuation
 * runs DeferredAction 3 with the activity, the second DeferredAction 4 with the button. onResume
 * installs CrashHandler as the default uncaught exception handler and passes the previous handler
 * to it through belowAppHandler.
 */
package jp.taltevia.peacelite

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.action.BackHandler
import app.action.CrashHandler
import app.action.belowAppHandler
import app.action.retryCheck
import app.alarm.billing.ApiClient
import app.network.ApiClient as RestClient
import kotlinx.coroutines.launch
import util.sequence.DeferredAction

/**
 * The page shown when the server can't be reached: its button (and back) pings the server again.
 * When the server answers, the start runs again ([launchActivity] "Start") or the page that failed
 * is shown again with the saved token.
 */
class RetryActivity : AppCompatActivity() {

    companion object {
        /**
         * This is the intent extra key that onCreate reads into launchActivity.
         */
        const val EXTRA_LAUNCH_ACTIVITY = "launchActivity"
        const val RETRY_CODE = 1
        const val DEFAULT_CODE = 0
    }

    /**
     * The getter reads ApiClient.client on every access, so it always uses the current client.
     */
    val apiClient: RestClient
        get() = ApiClient.client

    /** "Start" when the start-up failed, else null. */
    var launchActivity: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_retry)
        launchActivity = intent.getStringExtra(EXTRA_LAUNCH_ACTIVITY)
        findViewById<Button>(R.id.retry_Button).setOnClickListener { pingServer() }
        // The callback is added to the dispatcher, so while it is enabled it runs instead of the
        // default back behaviour.
        onBackPressedDispatcher.addCallback(BackHandler(this, 1))
    }

    override fun onResume() {
        super.onResume()
        // A timeout or a failed connection while here enables the retry button again.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this, Thread.getDefaultUncaughtExceptionHandler().belowAppHandler(), 1))
    }

    /** Disables the button and pings; a failure enables it again. */
    fun pingServer() {
        val button = findViewById<Button>(R.id.retry_Button)
        // The button is disabled before the request starts, so repeated taps cannot start
        // overlapping pings.
        button.isEnabled = false
        val request = apiClient.buildRequest("/api/appservice/ping").build()
        // lifecycleScope cancels the check if the activity is destroyed during the ping.
        lifecycleScope.launch {
            // The first lambda receives the activity, the second the button.
            retryCheck(this@RetryActivity, request, { DeferredAction(3, this@RetryActivity)() }, { DeferredAction(4, button)() })
        }
    }
}
