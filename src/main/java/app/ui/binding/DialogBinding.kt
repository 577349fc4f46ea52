/*
 * Binds a dialog layout made of three containers held by TabsBinding and two buttons, and sends
 * every click to the view model. Each view gets a ClickListener with a fixed id, and onClick turns
 * that id into one view model call. The constructor maps the views from the root, builds the
 * listeners, then sets dirty bit 2 and requests a rebind, so executeBindings attaches all five
 * listeners in one pass. No variables or observed fields are bound here, so setVariable and
 * onFieldChange always report false.
 */
package app.ui.binding

import androidx.databinding.ViewDataBinding
import android.util.Log
import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.action.AppHolder
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import jp.taltevia.peacelite.R

class DialogBinding private constructor(view: View, os: Array<Any?>) :
    TabsBinding(view, os[3] as LinearLayout, os[4] as LinearLayout, os[5] as LinearLayout), ClickHandler {
    /**
     * Pending-change bitmask, read and written only under synchronized(this); executeBindings acts
     * on bit 2 alone, which means "attach the click listeners".
     */
    var dirtyFlags: Long
    val positiveButton: Button
    val negativeButton: Button
    val closeClickListener: ClickListener
    val cancelClickListener: ClickListener
    val confirmClickListener: ClickListener
    val backClickListener: ClickListener
    val dismissClickListener: ClickListener
    public override fun executeBindings() {
        var flags: Long
        // Copy and clear the flags under the lock, so a change that arrives while binding is
        // running stays set for the next pass instead of being lost.
        synchronized(this) {
            flags = dirtyFlags
            dirtyFlags = 0L
        }
        if (flags and 2L != 0L) {
            // Listener ids as built in init: left 3, center 4, right 5, positive 1, negative 2;
            // onClick dispatches on these numbers.
            leftContainer.setOnClickListener(cancelClickListener)
            centerContainer.setOnClickListener(confirmClickListener)
            rightContainer.setOnClickListener(closeClickListener)
            positiveButton.setOnClickListener(backClickListener)
            negativeButton.setOnClickListener(dismissClickListener)
        }
    }

    public override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true
            }
        }
        return false
    }

    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 2L
        }
        requestRebind()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }

    /**
     * Ids 3, 4 and 5 all call advance, 1 calls back, and 2 runs onFinished and then closes the
     * shared dialog; every branch does nothing when viewModel is null.
     */
    override fun onClick(id: Int) {
        when (id) {
            5 -> {
                val model = viewModel
                if (model != null) {
                    model.advance()
                    return
                }
                return
            }
            1 -> {
                val model = viewModel
                if (model != null) {
                    model.back()
                    return
                }
                return
            }
            2 -> {
                val model = viewModel
                if (model != null) {
                    model.onFinished?.invoke()
                    val dialog = AppHolder.dialog
                    if (dialog != null) {
                        try {
                            // AppHolder.dialog is cleared before dismiss, so a second tap finds
                            // null and skips the dismiss; an exception from dismiss is only
                            // logged.
                            AppHolder.dialog = null
                            dialog.dismiss()
                        } catch (e: Exception) {
                            Log.d("DEBUG", e.toString())
                        }
                    }
                }
                return
            }
            3, 4 -> {
                val model = viewModel
                if (model != null) {
                    model.advance()
                    return
                }
                return
            }
            else -> return
        }
    }

    public override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        return false
    }

    init {
        dirtyFlags = -1L
        leftContainer.setTag(null)
        centerContainer.setTag(null)
        rightContainer.setTag(null)
        (os[0] as FrameLayout).setTag(null)
        // The os indexes follow mapBindings order: 0 is the root frame, 1 and 2 are the buttons,
        // and 3 to 5 are the containers passed to the superclass.
        positiveButton = os[1] as Button
        positiveButton.setTag(null)
        negativeButton = os[2] as Button
        negativeButton.setTag(null)
        setRootTag(view)
        closeClickListener = ClickListener(this, 5)
        cancelClickListener = ClickListener(this, 3)
        confirmClickListener = ClickListener(this, 4)
        backClickListener = ClickListener(this, 1)
        dismissClickListener = ClickListener(this, 2)
        synchronized(this) {
            dirtyFlags = 2L
        }
        requestRebind()
    }

    /**
     * Maps seven binding slots from the root view; includeViews puts R.id.tutorialPage at slot 6.
     */
    constructor(view: View) : this(view, ViewDataBinding.mapBindings(null, view, 7, null, includeViews))

    companion object {
        val includeViews: SparseIntArray = SparseIntArray()
        init {
            includeViews.put(R.id.tutorialPage, 6)
        }
    }
}
