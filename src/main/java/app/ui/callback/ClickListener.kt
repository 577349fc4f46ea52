/*
 * Turns a view click into ClickHandler.onClick with a fixed id and ignores which view fired it.
 */
package app.ui.callback

import android.view.View

/**
 * Click listener of one bound view: passes its id to the binding's [ClickHandler].
 */
class ClickListener(private val handler: ClickHandler, private val id: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        handler.onClick(id)
    }
}
