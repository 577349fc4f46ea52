/*
 * Binds a page with two buttons, each wired to a ClickListener that routes back into onClick with
 * a numeric tag: tag 1 dispatches "ShowPage" with the R.id.quizeFragment id through Analytics, and
 * tag 2 dispatches "BackPage". Its only dirty bit, 0x2, is set at construction and by
 * invalidateAll, and the next executeBindings pass clears it and attaches the listeners; no
 * variables or observed fields feed it.
 */
package app.ui.binding

import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.databinding.ViewDataBinding
import app.network.Analytics
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import jp.taltevia.peacelite.R

class ConfirmPageBinding(view: View) : StatusBinding(null, view, 0), ClickHandler {
    /**
     * Pending-work bit mask guarded by this object's lock; the constructor replaces the initial
     * all-ones value with 0x2.
     */
    var dirtyFlags: Long = -1

    val firstButton: Button
    val secondButton: Button
    val secondListener: ClickListener
    val firstListener: ClickListener

    override fun executeBindings() {
        val flags: Long
        // Reading and clearing the mask together under the lock means any bit set while binding
        // runs survives for the next pass instead of being lost.
        synchronized(this) {
            flags = dirtyFlags
            dirtyFlags = 0
        }
        if (flags and 0x2L != 0L) {
            firstButton.setOnClickListener(firstListener)
            secondButton.setOnClickListener(secondListener)
        }
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true
            }
        }
        return false
    }

    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x2L
        }
        requestRebind()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }

    override fun onFieldChange(index: Int, sender: Any?, fieldId: Int): Boolean {
        return false
    }

    /**
     * Both branches do nothing while viewModel is null, so clicks before a model is attached are
     * dropped; any other tag is ignored.
     */
    override fun onClick(viewTag: Int) {
        when (viewTag) {
            1 -> {
                val viewmodel = viewModel
                if (viewmodel != null) {
                    // id of the page to show
                    Analytics.dispatch(viewmodel, "ShowPage", R.id.quizeFragment)
                }
            }
            2 -> {
                val viewmodel = viewModel
                if (viewmodel != null) {
                    Analytics.dispatch(viewmodel, "BackPage")
                }
            }
        }
    }

    companion object {
        @JvmField
        val viewsWithIds: SparseIntArray = SparseIntArray()

        init {
            // Maps the message_txt view to slot 3 of the array mapBindings returns, next to the
            // root and the two buttons in slots 0 to 2.
            viewsWithIds.put(R.id.message_txt, 3)
        }
    }

    init {
        val os = ViewDataBinding.mapBindings(null, view, 4, null, viewsWithIds)
        (os[0] as LinearLayout).setTag(null)
        firstButton = os[1] as Button
        firstButton.setTag(null)
        secondButton = os[2] as Button
        secondButton.setTag(null)
        setRootTag(view)
        secondListener = ClickListener(this, 2)
        firstListener = ClickListener(this, 1)
        synchronized(this) {
            dirtyFlags = 0x2L
        }
        requestRebind()
    }
}
