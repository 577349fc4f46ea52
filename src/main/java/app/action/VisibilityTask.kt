/*
 * Finishes a view's slide by fixing its visibility and unhooking the animation.
 */
package app.action

import android.view.View
import android.view.animation.Animation

/**
 * Ends a slide of one view: mode 0 (slid into place) leaves it visible, any other mode (slid out)
 * hides it. Both clear the view's animation and detach the listener.
 */
class VisibilityTask(val view: View, val animation: Animation?, val mode: Int) : Runnable {
    override fun run() {
        // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
        view.visibility = if (mode == 0) View.VISIBLE else View.GONE
        view.clearAnimation()
        animation?.setAnimationListener(null)
    }
}
