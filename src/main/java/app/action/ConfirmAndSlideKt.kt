package app.action

import app.dialog.Analytics
import app.dialog.DialogRouter
import app.dialog.ResultTriple
import app.navigation.AppNavigator
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * title and message are string resource ids, resolved before showing. Suspends until
 * ConfirmCallback resumes it. Throws if DialogRouter.instance is null.
 */
suspend fun showConfirm(callback: Any?, title: Int, message: Int): String =
    suspendCancellableCoroutine { continuation ->

        val title = AppHolder.app.resources.getString(title)
        val message = AppHolder.app.resources.getString(message)

        //ダイアログ表示
        DialogRouter.instance!!.show(
            callback,
            "ShowConfirm", ResultTriple().apply {
                this.title = title
                this.message = message
                this.callback = ConfirmCallback(continuation, 0)
            })
    }

/**
 * Both slide helpers pass the same 300L value and differ only in route name.
 */
fun slideInOut(inId : Int,outId : Int,sender: Any){
    AppNavigator.navigate(Analytics.instance,sender,"SlideInOut",inId,outId,300L)
}
fun slideOutIn(inId : Int,outId : Int,sender: Any){
    AppNavigator.navigate(Analytics.instance,sender,"SlideOutIn",inId,outId,300L)
}
