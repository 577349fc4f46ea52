/*
 * Forwards the result unchanged and unchecked; with no callback the result is dropped.
 */
package app.adapter

/**
 * Hands a dialog's result on to callback when the dialog closes. kind 1 (the GPS consent dialog)
 * is the only kind sent; its result is the Boolean? answer.
 */
class FunctionAdapter(val kind: Int, val callback: ((Any?) -> Unit)?) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        callback?.invoke(result)
    }
}
