/*
 * Event logging that writes to the debug log under the tag "Analytics"; startTask logs first and
 * then runs the task on the caller's own thread.
 */
package app.analytics

import android.os.Bundle
import android.util.Log

/**
 * The app's usage events (tutorial and setup pages, purchase steps). No analytics service is
 * linked, so each event goes to the log.
 */
object AnalyticsLogger {

    fun logEvent(name: String, params: Bundle? = null) {
        Log.d("Analytics", if (params == null) name else "$name $params")
    }

    /** Logs the event, then runs the task that belongs to it. */
    fun startTask(name: String, task: Runnable) {
        logEvent(name)
        task.run()
    }
}
