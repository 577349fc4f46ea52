/*
 * This is the single callback that both ClickListener and LongClickListener call.
 */
package app.ui.callback

/**
 * Receives the clicks of a binding's views; id is the one its [ClickListener] was made with.
 */
interface ClickHandler {
    fun onClick(id: Int)
}
