/*
 * Shows a yes/no dialog from coroutine code and starts page slides, each by sending a named
 * message with the receiver as sender. showConfirm stays suspended between sending "ShowConfirm"
 * and the dialog calling back, while the slide helpers do not suspend at all.
 */
package app.action

import app.network.Analytics
import app.network.DialogRouter
import app.dialog.ResultTriple
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * title and message are string resource ids, resolved before showing. Suspends until
 * ConfirmCallback resumes it with the answer: 1 for yes, 0 for no.
 */
suspend fun Any.showConfirm(title: Int, message: Int): Int =
    suspendCancellableCoroutine { continuation ->

        val title = AppHolder.app.resources.getString(title)
        val message = AppHolder.app.resources.getString(message)

        //ダイアログ表示
        DialogRouter.publish(
            this,
            "ShowConfirm", ResultTriple().apply {
                this.title = title
                this.message = message
                // The continuation travels with the callback, so the coroutine resumes only when
                // the dialog calls it, and an answer after cancellation is ignored.
                this.callback = ConfirmCallback(continuation, 0)
            })
    }

/**
 * Both slide helpers pass the same 300L value and differ only in route name.
 */
fun slideInOut(inId : Int,outId : Int,sender: Any){
    Analytics.dispatch(sender,"SlideInOut",inId,outId,300L)
}
fun slideOutIn(inId : Int,outId : Int,sender: Any){
    Analytics.dispatch(sender,"SlideOutIn",inId,outId,300L)
}
