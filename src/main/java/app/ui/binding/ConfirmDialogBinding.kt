/*
 * Binds a StatusViewModel to a dialog with a title, an HTML message and an OK button, and
 * dismisses the shared dialog when OK is pressed. executeBindings takes the pending bits under the
 * object lock and refreshes only the views whose bits are set. Bit value 1 is the message
 * LiveData, 2 the title LiveData, 4 a new model, and 8 a full pass that also attaches the click
 * listener.
 */
package app.ui.binding

import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.lifecycle.MutableLiveData
import app.action.AppHolder
import app.status.StatusViewModel
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener

/**
 * タイトル・メッセージ・OK ボタンを表示するダイアログのDataBinding。
 */
class ConfirmDialogBinding(view: View) :
    ViewDataBinding(null, view, 2),
    ClickHandler {

    var viewModel: StatusViewModel? = null
        /** A new model sets bit 4, so the next pass reads its title and message. */
        set(value) { field = value; synchronized(this) { dirtyFlags = dirtyFlags or 4L }; requestRebind() }
    /**
     * Pending-change bits; starts at -1 (every bit set) until init narrows it to 8, and is only
     * read or written inside synchronized(this), so a change reported during a pass is kept for
     * the next one.
     */
    var dirtyFlags: Long = -1L

    val titleText: TextView
    val messageText: TextView
    val okButton: Button

    val okClickListener: ClickListener

    init {
        val bindings = mapBindings(null, view, 4, null, null)
        (bindings[0] as LinearLayout).tag = null
        titleText = bindings[1] as TextView
        titleText.tag = null
        messageText = bindings[2] as TextView
        messageText.tag = null
        okButton = bindings[3] as Button
        okButton.tag = null
        setRootTag(view)
        okClickListener = ClickListener(this, 1)
        synchronized(this) { dirtyFlags = 8L }
        requestRebind()
    }

    override fun executeBindings() {
        var flags = synchronized(this) {
            val pending = dirtyFlags
            dirtyFlags = 0L
            pending
        }

        val model = viewModel
        val hasMessageBlock = (flags and 15L) != 0L
        var rawMessage: String? = null
        var rawTitle: String? = null
        var isMessageNull = false

        if (hasMessageBlock) {
            // 13 is bits 1, 4 and 8: message changed, new model, or full pass; registering slot 0
            // routes later message changes to onFieldChange with id 0.
            val hasMessageChanged = (flags and 13L) != 0L
            if (hasMessageChanged) {
                val message = model?.messageState
                updateLiveDataRegistration(0, message)
                rawMessage = message?.value as String?
                isMessageNull = rawMessage == null
                // Bit 128 marks a null message and bit 64 a non-null one; the blank check below
                // needs bit 64.
                flags = if (isMessageNull) flags or 128L else flags or 64L
            }
            val hasTitleChanged = (flags and 14L) != 0L
            if (hasTitleChanged) {
                val title = model?.busyState
                updateLiveDataRegistration(1, title)
                rawTitle = title?.value as String?
            }
        }

        // 空文字かどうかは参照で比較する
        val isMessageBlank = (flags and 64L) != 0L && rawMessage === ""
        val needsMessageHtml = (flags and 13L) != 0L
        var messageEmpty = false
        if (needsMessageHtml) {
            messageEmpty = isMessageNull || isMessageBlank
            // Bit 32 means show an empty string and bit 16 means parse HTML; a null message sets
            // isMessageNull, leads to 32 and so skips fromHtml.
            flags = if (messageEmpty) flags or 32L else flags or 16L
        }

        val messageHtml: CharSequence? = if ((flags and 16L) != 0L) Html.fromHtml(rawMessage, 63) else null

        val messageValue: CharSequence? = if (needsMessageHtml) {
            if (messageEmpty) "" else messageHtml
        } else {
            null
        }
        if ((flags and 14L) != 0L) {
            TextViewBindingAdapter.setText(titleText, rawTitle)
        }
        if (needsMessageHtml) {
            TextViewBindingAdapter.setText(messageText, messageValue)
        }
        if ((flags and 8L) != 0L) {
            okButton.setOnClickListener(okClickListener)
        }
    }

    override fun hasPendingBindings(): Boolean = synchronized(this) { dirtyFlags != 0L }

    override fun onFieldChange(id: Int, value: Any?, index: Int): Boolean {
        return when (id) {
        1 -> {
            val m = value as MutableLiveData<*>?
            if (index != 0) return false
            synchronized(this) { dirtyFlags = dirtyFlags or 2L }
            true
        }
        0 -> {
            val m = value as MutableLiveData<*>?
            if (index != 0) return false
            synchronized(this) { dirtyFlags = dirtyFlags or 1L }
            true
        }
        else -> false
    }
    }


    override fun invalidateAll() {
        // Assignment, not or: 8 lies within masks 13, 14 and 15, so a full pass refreshes all
        // three views regardless.
        synchronized(this) { dirtyFlags = 8L }
        requestRebind()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean = false
    override fun onClick(id: Int) {
        // Without a model nothing runs, not even the dismissal; otherwise the retry callback runs
        // first, and the shared reference is cleared before dismiss, so it stays cleared even if
        // dismiss throws and the exception is only logged.
        val viewModel = viewModel ?: return
        viewModel.onRetry?.invoke()

        val msg = AppHolder.dialog
        if (msg != null) {
            try {
                AppHolder.dialog = null
                msg.dismiss()
            } catch (e: Exception) {
                Log.d("DEBUG", e.toString())
            }
        }
    }
}
