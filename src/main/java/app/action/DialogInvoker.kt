/*
 * Runs a two-argument call that either queues navigation work or shows a confirmation dialog,
 * depending on kind. Kind 0 takes dialog arguments from the second argument, finds the navigation
 * controller of the application's current activity, and posts DispatchRunnable(4, controller,
 * args) to that activity's UI thread, returning Unit. Any other kind reads a title, message and
 * callback from a ResultTriple and builds a non-cancelable dialog. Both of its buttons get the
 * same callback, and the dialog is shown and returned.
 */
package app.action

import androidx.navigation.NavController
import app.dialog.DialogArgs
import app.dialog.ResultTriple
import app.dispatch.DispatchRunnable
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.R
import builder.DialogBuilder
import util.BindingAdapters

/**
 * Two-argument function whose kind chooses between posting a [DispatchRunnable]
 * on the current activity and showing a non-cancelable two-button dialog, which
 * is returned.
 */
class DialogInvoker : Function2<Any?, Any?, Any?> {

    val application: MyApplication
    val kind: Int

    constructor(application: MyApplication, kind: Int) {
        this.application = application
        this.kind = kind
    }

    override fun invoke(first: Any?, second: Any?): Any? {
        when (kind) {
            0 -> {
                val dialogArgs = second as DialogArgs?

                var dispatcher: NavController? = null
                // If finding the controller throws, the exception is swallowed and dispatcher
                // stays null, so nothing is posted; a null current activity also posts nothing.
                try {
                    val activity = application.currentActivity
                    if (activity != null) {
                        dispatcher = BindingAdapters.findNavController(activity)
                    }
                } catch (e: Exception) {
                }
                if (dispatcher != null) {
                    // The current activity is read again here; if it has become null since the
                    // first read, the runnable is dropped.
                    val activity2 = application.currentActivity
                    if (activity2 != null) {
                        val runnable = DispatchRunnable(4, dispatcher, dialogArgs)
                        activity2.runOnUiThread(runnable)
                    }
                }
                return Unit
            }

            else -> {
                val triple = second as ResultTriple
                val title = triple.title as String
                val message = triple.message as String
                // If the callback is not a one-argument function it becomes null, and both button
                // listeners receive null.
                val callback = triple.callback as? ((Any?) -> Unit)

                val cancelText: String = application.resources.getString(R.string.retry_cancel)
                val okText: String = application.resources.getString(R.string.retry_ok)
                val activity3 = application.currentActivity

                // This needs a current activity: if there is none, the !! throws a
                // NullPointerException. A title or message that is not a String makes the casts
                // above throw first.
                val builder = DialogBuilder(activity3!!)
                val params = builder.params
                params.title = title
                params.message = message
                params.negativeButtonText = cancelText
                params.negativeButtonListener = DialogClickListener(5, callback)
                params.positiveButtonText = okText
                params.positiveButtonListener = DialogClickListener(6, callback)
                params.cancelable = false
                val dialog = builder.create()
                dialog.setOnDismissListener(DialogDismissListener(5))
                dialog.show()
                return dialog
            }

        }
    }
}
