/*
 * Turns a dialog button click into a call on a stored callback, with id choosing the reported
 * value: 0 and 2 pass -1, 3 and 5 pass 0, 4 and 6 pass 1, and 1 passes the clicked which value.
 * Any other id writes that value into a Ref.IntRef instead.
 */
package app.action

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

class DialogClickListener(private val id: Int, private val dlg: Any?) : DialogInterface.OnClickListener {
    override fun onClick(p1: DialogInterface, p2: Int) {
        when(id) {
            0-> {
                // A null dlg is skipped, but a non-null value that is not a function throws.
                val ok = dlg as ((Int)->Unit)?
                ok?.invoke(-1)
            }
            1-> {
                val ok = dlg as ((Int)->Unit)?
                ok?.invoke(p2)
            }
            2-> {
                val ok = dlg as ((Int)->Unit)?
                ok?.invoke(-1)
            }
            3-> {
                val ok = dlg as ((Int)->Unit)?
                ok?.invoke(0)
            }
            4-> {
                val ok = dlg as ((Int)->Unit)?
                ok?.invoke(1)
            }
            5-> {
                val ok = dlg as ((Int)->Unit)?
                ok?.invoke(0)
            }
            6-> {
                val ok = dlg as ((Int)->Unit)?
                ok?.invoke(1)
            }
            else-> {
                // Only this branch needs a non-null IntRef; InputDialogClickListener with id 0
                // reads element back.
                val ok = dlg as Ref.IntRef
                ok.element = p2
            }
        }
    }


}
