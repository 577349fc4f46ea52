/*
 * Animation listener whose behaviour depends on which constructor built it. Mode 0 shows the view
 * when the animation starts, and mode 1 does nothing then. At the end, both modes post a
 * VisibilityTask carrying their mode and then call the optional onEnd callback.
 */
package app.action

import android.view.View
import android.view.animation.Animation
import jp.taltevia.peacelite.MyApplication

class VisibilityAnimListener : Animation.AnimationListener {

    val view: View
    val app: MyApplication
    val onEnd: (() -> Unit)?
    val mode: Int

    /**
     * Taking the view first selects mode 0.
     */
    constructor(v: View, app: MyApplication, onEnd: (() -> Unit)?) {
        this.view = v
        this.app = app
        this.onEnd = onEnd
        this.mode = 0
    }
    /**
     * The same arguments in another order select mode 1.
     */
    constructor(app: MyApplication, onEnd: (() -> Unit)?, view: View) {
        this.view = view
        this.app = app
        this.onEnd = onEnd
        this.mode = 1
    }
    private fun handleStart(animation: Animation) {}
    private fun handleEnd(animation: Animation) {}
    private fun handleRepeat(animation: Animation) {}

    override fun onAnimationStart(animation: Animation) {
        when (mode) {
            //ビューを表示する
            0 -> {
                // A view that is GONE is not drawn, so it is shown here to make the animation
                // visible while it plays.
                view.visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    override fun onAnimationRepeat(animation: Animation) {
        when (mode) {
            else -> {}
        }
    }

    override fun onAnimationEnd(animation: Animation) {
        when (mode) {
            0 -> {
                // runOnUiThread runs the task at once when already on the UI thread and otherwise
                // queues it. So onEnd below may run before the task does.
                app.currentActivity!!.runOnUiThread(
                    VisibilityTask(
                        view,
                        animation,
                        0
                    )
                )
                // onEnd is called once per end callback, after the task is posted.
                onEnd?.invoke()
            }
            else -> {
                app.currentActivity!!.runOnUiThread(
                    VisibilityTask(
                        view,
                        animation,
                        1
                    )
                )
                onEnd?.invoke()
            }
        }


    }

}
