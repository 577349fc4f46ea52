/*
 * Dismiss handler that runs the optional callback first, then dismisses the dialog if it is still
 * showing and clears AppHolder.dialog when it holds this dialog.
 */
package app.action

import android.app.Dialog
import android.content.DialogInterface

class DismissCallbackListener(private val ok: (()->Unit)?) : DialogInterface.OnDismissListener {

    override fun onDismiss(p: DialogInterface) {
        ok?.invoke()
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
