/*
 * Sends network-type failures to the retry page and leaves every other failure to the handler that
 * was installed before this one.
 */
package app.action

import app.network.Analytics
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException

/**
 * LoginActivity's handler of uncaught exceptions: a timeout or an I/O failure, direct or as the
 * cause, opens the retry page; anything else goes to the previous handler.
 */
class ExceptionHandlerWrapper(val fallbackHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, e: Throwable) {
        // Only the exception and its direct cause are checked, so an IOException wrapped two
        // levels deep goes to the fallback.
        if (e is SocketTimeoutException || e.cause is SocketTimeoutException ||
            e is TimeoutException || e.cause is TimeoutException ||
            e is IOException || e.cause is IOException
        ) {
            Analytics.dispatch(this, "ShowRetryPage")
        } else {
            // With no earlier handler, an unmatched exception is passed nowhere.
            fallbackHandler?.uncaughtException(thread, e)
        }
    }
}
