/*
 * Runnable that, for id 0, closes the dialog in AppHolder.dialog, and for any other id navigates
 * to the destination code, which must be an Int. With id 0 the back stack is popped to code,
 * keeping it, only when the slot was empty or dismiss threw.
 */
package app.action

import android.util.Log
import androidx.navigation.NavController

class DismissAndNotifyTask(private val owner: NavController,
                           private val code: Any,
                           private val id: Int
): Runnable {
    override fun run() {
        if (id == 0) {
            var f = false
            val a = AppHolder.dialog
            if (a != null) {
                try {
                    AppHolder.dialog = null
                    a.dismiss()
                    f = true
                } catch (SE: Exception) {
                    if (f) {
                        // do nothing
                    } else {
                        // f is set only after dismiss returns, so it is still false here and the
                        // dialog is put back.
                        AppHolder.dialog = a
                    }
                    Log.d("DEBUG", SE.toString())
                }
            }
            if (f) {
                // do nothing
            } else {
                owner.popBackStack(
                    code as Int,
                    false
                )
            }
        } else {
            owner.navigate(
                code as Int,
                null,
                null
            )
        }
    }
}
