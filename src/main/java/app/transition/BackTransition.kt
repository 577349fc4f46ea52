/*
 * Shows the held view and puts it on top; nothing happens while the reference holds null.
 */
package app.transition

import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Run as a page swap starts: kind 4 shows the incoming page held in view above the outgoing one.
 */
class BackTransition(val kind: Int, val view: Ref.ObjectRef<View>) : Runnable {
    override fun run() {
        view.element?.let {
            it.visibility = View.VISIBLE
            it.bringToFront()
        }
    }
}
