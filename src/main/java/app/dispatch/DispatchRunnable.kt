/*
 * Runs the UI side of two routed messages; kind decides how target and argument are cast, so a
 * mismatched pair throws ClassCastException. Every kind other than 4 opens the retry page.
 */
package app.dispatch

import android.content.Intent
import androidx.navigation.NavController
import app.dialog.DialogArgs
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.RetryActivity

/**
 * Work posted to the UI thread, chosen by [kind]: 4 opens the page [argument] names (a
 * [DialogArgs]) on the NavController [target]; 5 opens the retry page from the application
 * [target], telling it with [argument] what to do once the server answers ("Start": run the start
 * again, null: go back to the page that failed).
 */
class DispatchRunnable(val kind: Int, val target: Any?, val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            4 -> (target as NavController).navigate((argument as DialogArgs).pageId)
            else -> {
                val application = target as MyApplication
                val intent = Intent(application, RetryActivity::class.java)
                intent.putExtra(RetryActivity.EXTRA_LAUNCH_ACTIVITY, argument as String?)
                // Needed because the activity is started from the application rather than from an
                // activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                application.startActivity(intent)
            }
        }
    }
}
