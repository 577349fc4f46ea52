/*
 * Runnable that finishes a swap animation on the UI thread. It hides the view in firstView, shows
 * the one in secondView, clears any animation on both, and detaches the listener from the
 * animation that just ended.
 */
package app.action

import android.view.View
import android.view.animation.Animation
import kotlin.jvm.internal.Ref

/**
 * Both views are read through Ref holders only when run() executes, so each element must be set by
 * then.
 */
class SwapViewsTask(val firstView:  Ref.ObjectRef<View>, val secondView:  Ref.ObjectRef<View>, val animation: Animation?,  val mode:Int) :
    Runnable {
    override fun run() {
        when  (mode){
            0 ->{
                firstView.element.visibility = View.GONE
                secondView.element.visibility = View.VISIBLE

                firstView.element.clearAnimation()
                secondView.element.clearAnimation()
                // With the listener removed, the ended animation no longer calls back into the
                // swap listeners if it is started again.
                animation?.setAnimationListener( null)
            }
            else ->{
                firstView.element.visibility = View.GONE
                secondView.element.visibility = View.VISIBLE

                firstView.element.clearAnimation()
                secondView.element.clearAnimation()
                animation?.setAnimationListener( null)
            }
        }


    }
}
