package app.action

import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.dispatch.DispatchRunnable
import jp.taltevia.peacelite.MainActivity
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.RetryActivity
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException

/**
 * kind 0 expects host to be a MainActivity and any other kind a RetryActivity; a mismatch throws
 * ClassCastException inside the handler itself.
 */
class CrashHandler(val host: AppCompatActivity, val fallbackHandler: Thread.UncaughtExceptionHandler?, val kind: Int) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, e: Throwable) {
        when (kind) {
            0 -> {
                val activity = host as MainActivity
                // Once intentHandled is set, later network failures are taken as handled by the
                // retry page already on its way; anything else is still forwarded.
                run {
                    MyApplication.instance
                    val myApp = AppHolder.app
                    var s = ""
                    val elements = ArrayList<String>()
                    for (element in e.getStackTrace()) {
                        elements.add(element.toString() + "\r\n")
                    }
                    for (str in elements) {
                        s += str
                    }
                    // Timeouts, I/O and access errors are handled once by the app; anything else goes to the previous handler
                    if (e is SocketTimeoutException ||
                        e is IOException ||
                        e.cause is SocketTimeoutException ||
                        e is TimeoutException ||
                        e.cause is TimeoutException ||
                        e is SecurityException ||
                        e is IllegalAccessException
                    ) {
                        val currentActivity = myApp.currentActivity
                        // With no current activity nothing can show the retry page, so the previous
                        // handler gets the failure.
                        if (currentActivity == null) {
                            fallbackHandler?.uncaughtException(thread, e)
                        } else if (!activity.intentHandled) {
                            activity.intentHandled = true
                            currentActivity.runOnUiThread(DispatchRunnable(5, myApp, null))
                        }
                    } else if (fallbackHandler != null) {
                        // With no fallback handler a non-matching exception is swallowed.
                        fallbackHandler.uncaughtException(thread, e)
                    }
                }
            }

            else -> {
                // Unlike kind 0, only timeouts and ConnectException, direct or as cause, are
                // matched below; other IOExceptions are forwarded.

                // Timeouts and failed connections re-enable the retry button
                if (e is SocketTimeoutException || e.cause is SocketTimeoutException ||
                    e is TimeoutException || e.cause is TimeoutException ||
                    e is ConnectException || e.cause is ConnectException
                ) {
                    host.runOnUiThread { (host as RetryActivity).findViewById<Button>(R.id.retry_Button).isEnabled = true }
                } else if (fallbackHandler != null) {
                    // Forward to previous or default handler
                    fallbackHandler.uncaughtException(thread, e)
                }
            }
        }
    }
}

/**
 * The handler under the one a screen of the app installed (this one, or ExceptionHandlerWrapper),
 * else this one: a screen's new handler replaces the last screen's instead of wrapping it, so
 * handlers don't nest and keep no earlier activity.
 */
fun Thread.UncaughtExceptionHandler?.belowAppHandler(): Thread.UncaughtExceptionHandler? = when (this) {
    is CrashHandler -> fallbackHandler
    is ExceptionHandlerWrapper -> fallbackHandler
    else -> this
}
