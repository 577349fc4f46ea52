/*
 * Dismiss handler that closes the dialog if it is still showing, then empties the shared
 * AppHolder.dialog slot only when it holds this same dialog, so a newer dialog stored there
 * survives. Both branches take identical steps, so id does not change the outcome.
 */
package app.action

import android.app.Dialog
import android.content.DialogInterface

class DialogDismissListener(private val id: Int) : DialogInterface.OnDismissListener {

    override fun onDismiss(p:  DialogInterface) {
        when (id) {
            0, 1, 2, 3, 4 -> {
                val d = p as? Dialog
                if (d!=null && d.isShowing ) {
                    val dlg = p as Dialog
                    dlg.dismiss()
                }
                if (AppHolder.dialog== p) {
                    AppHolder.dialog = null
                }
            }
            else -> {
                val d = p as? Dialog
                if (d!=null && d.isShowing ) {
                    val dlg = p as Dialog
                    dlg.dismiss()
                }
                if (AppHolder.dialog== p) {
                    AppHolder.dialog = null
                }
            }
        }
    }
}
