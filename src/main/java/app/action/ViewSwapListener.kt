/*
 * Listener for a view swap. At the start of the animation it posts BackTransition(4, view). At the
 * end it posts a SwapViewsTask with otherView first, so otherView is hidden and view is shown.
 */
package app.action

import android.view.View
import android.view.animation.Animation
import app.transition.BackTransition
import jp.taltevia.peacelite.MyApplication
import kotlin.jvm.internal.Ref

class ViewSwapListener(val app: MyApplication, val view: Ref.ObjectRef<View>, val otherView: Ref.ObjectRef<View>) : Animation.AnimationListener{
    override fun onAnimationStart(animation: Animation?) {
        app.currentActivity!!.runOnUiThread(BackTransition(4, view))
    }

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        app.currentActivity!!.runOnUiThread(
            SwapViewsTask(
                otherView,
                view,
                animation,
                0
            )
        )
    }
}
