/*
 * Every long press becomes ClickHandler.onClick(1), whatever view fired it. The view argument is
 * never read.
 */
package app.ui.callback

import android.view.View

/**
 * Long-click listener of a bound view. Its binding numbers the click listeners from 2, so the long
 * click reaches the [ClickHandler] as id 1; the press is always consumed.
 */
class LongClickListener(private val handler: ClickHandler) : View.OnLongClickListener {
    override fun onLongClick(view: View?): Boolean {
        handler.onClick(1)
        return true
    }
}
