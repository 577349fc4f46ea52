/*
 * Click handler that reports a dialog's input to an optional callback. With id 0 it passes the
 * element of a Ref.IntRef and leaves the dialog open. Any other id passes the text of an EditText,
 * then dismisses the dialog and clears AppHolder.dialog if it holds that dialog.
 */
package app.action

import android.app.Dialog
import android.content.DialogInterface
import android.widget.EditText
import kotlin.jvm.internal.Ref

class InputDialogClickListener(
    private val id: Int,
    private val dlg: Any,
    private val ok: ((Any?)->Unit)?
) : DialogInterface.OnClickListener {
    override fun onClick(p1: DialogInterface, p2: Int) {
        when(id) {
            0-> {
                // With a null callback, the safe call skips its argument, so the cast is never
                // evaluated.
                ok?.invoke((dlg as Ref.IntRef).element)
            }
            else-> {
                ok?.invoke((dlg as EditText).text.toString())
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
    }
}
