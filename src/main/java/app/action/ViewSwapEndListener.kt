/*
 * Animation listener that only reacts when its animation ends. It then posts a SwapViewsTask
 * through the app's current activity, which hides `view` and shows `otherView`.
 */
package app.action

import android.view.View
import android.view.animation.Animation
import jp.taltevia.peacelite.MyApplication
import kotlin.jvm.internal.Ref

class ViewSwapEndListener :  Animation.AnimationListener {

    val otherView: Ref.ObjectRef<View>
    val view: Ref.ObjectRef<View>
    val app: MyApplication

    constructor(app: MyApplication,view: Ref.ObjectRef<View>,otherView: Ref.ObjectRef<View>) {
        this.view = view
        this.app = app
        this.otherView = otherView
    }

    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation) {
        // currentActivity must be non-null when the animation ends, or `!!` throws a
        // NullPointerException.
        app.currentActivity!!.runOnUiThread(
            SwapViewsTask(
                view,
                otherView,
                animation,
                1
            )
        )
    }
}
