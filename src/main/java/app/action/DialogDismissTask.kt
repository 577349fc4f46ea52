/*
 * Runnable that closes the dialog held in AppHolder.dialog and navigates when it cannot. The slot
 * is cleared before dismiss and restored if dismiss throws. If the slot was empty or dismiss
 * failed, id 0 navigates up, and any other id pops the back stack to R.id.mainMenuButton and keeps
 * that destination.
 */
package app.action

import android.util.Log
import androidx.navigation.NavController
import jp.taltevia.peacelite.R

class DialogDismissTask(private val owner: NavController, private val id: Int): Runnable {
    override fun run() {
        if (id == 0) {
            var f = false
            val a = AppHolder.dialog
            if (a != null) {
                try {
                    AppHolder.dialog = null
                    a.dismiss()
                } catch (SE: Exception) {
                    f = true
                    AppHolder.dialog = a
                    Log.d("DEBUG", SE.toString())
                }
            } else {
                f = true
            }
            if (f) {
                owner.navigateUp()
            }

        } else {
            var f = false
            val a = AppHolder.dialog
            if (a != null) {
                try {
                    AppHolder.dialog = null
                    a.dismiss()
                } catch (SE: Exception) {
                    f = true
                    AppHolder.dialog = a
                    Log.d("DEBUG", SE.toString())
                }
            } else {
                f = true
            }
            if (f) {
                owner.popBackStack(R.id.mainMenuButton, false)
            }
        }
    }
}
