/*
 * Click handler that ignores which button was pressed, dismisses the dialog if it is still showing
 * and clears AppHolder.dialog when it holds that dialog.
 */
package app.action

import android.app.Dialog
import android.content.DialogInterface

class DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(p1: DialogInterface, p2: Int) {
        val d = p1 as? Dialog
        if (d!=null && d.isShowing ) {
            val dlg = p1 as Dialog
            dlg.dismiss()
        }
        if (AppHolder.dialog== p1) {
            AppHolder.dialog = null
        }
    }
}
