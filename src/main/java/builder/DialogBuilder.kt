/*
 * Builds AndroidX AlertDialogs in two steps. Callers fill params field by field. create() then
 * copies each field that is set into an AlertDialog.Builder and returns the dialog without showing
 * it.
 */
package builder

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Collects an alert dialog's parts in [params] and builds the dialog with create(). theme 0 uses
 * the context's alert dialog theme.
 */
class DialogBuilder(val context: Context, val theme: Int = 0) {

    /** The parts of the dialog; unset parts are left out. */
    class Params {
        var title: CharSequence? = null
        var message: CharSequence? = null
        var positiveButtonText: CharSequence? = null
        var positiveButtonListener: DialogInterface.OnClickListener? = null
        var negativeButtonText: CharSequence? = null
        var negativeButtonListener: DialogInterface.OnClickListener? = null
        var items: Array<CharSequence>? = null
        var onClickListener: DialogInterface.OnClickListener? = null
        /** With isSingleChoice, the item checked at start; -1 checks none. */
        var checkedItem: Int = -1
        var isSingleChoice: Boolean = false
        var view: View? = null
        var cancelable: Boolean = true
    }

    /**
     * There is one Params per builder. create() reads it but never resets it, so calling create
     * again gives a dialog with the same parts.
     */
    val params = Params()

    fun create(): AlertDialog {
        val builder = AlertDialog.Builder(context, theme)
        params.title?.let { builder.setTitle(it) }
        params.message?.let { builder.setMessage(it) }
        // isSingleChoice and checkedItem are read only when items is set. onClickListener serves
        // both kinds of list.
        params.items?.let {
            if (params.isSingleChoice) {
                // A radio list stays open after a pick. For example, with checkedItem 2 the third
                // item starts checked.
                builder.setSingleChoiceItems(it, params.checkedItem, params.onClickListener)
            } else {
                // A plain list dismisses the dialog after the listener gets the tapped index.
                builder.setItems(it, params.onClickListener)
            }
        }
        params.view?.let { builder.setView(it) }
        // A button is added only when its text is set. A listener set without text is dropped.
        params.positiveButtonText?.let { builder.setPositiveButton(it, params.positiveButtonListener) }
        params.negativeButtonText?.let { builder.setNegativeButton(it, params.negativeButtonListener) }
        // This is always applied, so a dialog built from default Params can be cancelled.
        builder.setCancelable(params.cancelable)
        return builder.create()
    }
}
