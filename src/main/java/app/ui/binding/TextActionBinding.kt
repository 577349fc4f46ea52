/*
 * Binds a page that shows the points LiveData of a MainViewModel in a TextView and sends
 * "BackPage" through Analytics when its one button is tapped. Bit 0x4 marks the first or an
 * invalidated pass, which also attaches the click listener, and bit 0x1 comes from onFieldChange
 * when points changes. executeBindings snapshots and clears these bits under the lock, then
 * re-reads points and pushes it to the text.
 */
package app.ui.binding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import app.alarm.MainViewModel
import app.network.Analytics
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import androidx.databinding.adapters.TextViewBindingAdapter
import jp.taltevia.peacelite.BR

class TextActionBinding(view: View) : ViewDataBinding(null, view, 1), ClickHandler {
    var dirtyFlags: Long = -1

    /**
     * Set directly, since setVariable accepts nothing; while it is null the text is cleared and
     * taps do nothing.
     */
    var viewModel: MainViewModel? = null
    val textView: TextView
    val actionButton: Button
    val clickListener: ClickListener

    override fun executeBindings() {
        var flags: Long
        synchronized(this) {
            flags = dirtyFlags
            dirtyFlags = 0
        }
        var pointsText: String? = null
        val values = viewModel
        if (flags and 0x7L != 0L) {
            var pointsImpl: MutableLiveData<String>? = null
            if (values != null) {
                pointsImpl = values.points
            }
            // Subscribes slot 0 to points, replacing any earlier subscription; a null view model
            // unregisters it.
            updateLiveDataRegistration(0, pointsImpl)
            if (pointsImpl != null) {
                pointsText = pointsImpl.value
            }
        }
        if (flags and 0x7L != 0L) {
            TextViewBindingAdapter.setText(textView, pointsText)
        }
        if (flags and 0x4L != 0L) {
            actionButton.setOnClickListener(clickListener)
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
            dirtyFlags = 0x4L
        }
        requestRebind()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }

    override fun onFieldChange(index: Int, sender: Any?, fieldId: Int): Boolean {
        // Only slot 0 with a whole-object change (BR._all) marks the points bit and asks for a
        // rebind.
        if (index != 0) {
            return false
        }
        if (fieldId != BR._all) {
            return false
        }
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x1
        }
        return true
    }

    /**
     * viewTag is not checked: the single ClickListener uses tag 1, and any tag leads to the same
     * back navigation.
     */
    override fun onClick(viewTag: Int) {
        val viewmodel = viewModel
        if (viewmodel != null) {
            Analytics.dispatch(viewmodel, "BackPage")
        }
    }

    init {
        val binding = ViewDataBinding.mapBindings(null, view, 3, null, null)
        (binding[0] as LinearLayout).setTag(null)
        textView = binding[1] as TextView
        textView.setTag(null)
        actionButton = binding[2] as Button
        actionButton.setTag(null)
        setRootTag(view)
        clickListener = ClickListener(this, 1)
        synchronized(this) {
            dirtyFlags = 0x4L
        }
        requestRebind()
    }
}
