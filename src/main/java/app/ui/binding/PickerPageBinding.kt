/*
 * Binds a page whose first button's text follows the selectedLabel LiveData of a ChoiceViewModel
 * and whose buttons call back into onClick through tagged ClickListeners. Bit 0x4 asks for the
 * first full pass, including listener wiring, and bit 0x1 is set by onFieldChange when the
 * observed label changes. executeBindings snapshots and clears these bits under the lock,
 * re-subscribes to the label and pushes its current value onto the button, so the text keeps
 * following the label while it is observed.
 */
package app.ui.binding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import app.alarm.ChoiceViewModel
import app.action.AppHolder
import app.network.Analytics
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import util.sequence.ChoiceListener
import androidx.databinding.adapters.TextViewBindingAdapter
import jp.taltevia.peacelite.BR
import jp.taltevia.peacelite.R

/**
 * The first button shows selectedLabel and opens a choice list over ChoiceViewModel.LABELS;
 * the second button goes back.
 */
class PickerPageBinding(view: View) : ViewDataBinding(null, view, 1), ClickHandler {
    var dirtyFlags: Long = -1

    val firstButton: Button
    val secondButton: Button
    val secondListener: ClickListener
    val firstListener: ClickListener

    /**
     * Must be assigned directly, since setVariable accepts nothing. Assigning it marks no dirty
     * bit, so the new model is first read at the next pass caused by invalidateAll or a label
     * change; while it is null the button text is cleared and clicks are ignored.
     */
    var viewModel: ChoiceViewModel? = null

    override fun executeBindings() {
        var flags: Long
        synchronized(this) {
            flags = dirtyFlags
            dirtyFlags = 0
        }
        var selectedLabelValue: String? = null
        val values = viewModel
        if (flags and 0x7L != 0L) {
            var selectedLabelImpl: MutableLiveData<String>? = null
            if (values != null) {
                selectedLabelImpl = values.selectedLabel
            }
            // Registers slot 0 as an observer of the label, replacing any earlier subscription;
            // passing null, which happens when no view model is set, drops it.
            updateLiveDataRegistration(0, selectedLabelImpl)
            if (selectedLabelImpl != null) {
                selectedLabelValue = selectedLabelImpl.value
            }
        }
        if (flags and 0x7L != 0L) {
            TextViewBindingAdapter.setText(firstButton, selectedLabelValue)
        }
        if (flags and 0x4L != 0L) {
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
            dirtyFlags = 0x4L
        }
        requestRebind()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }

    /**
     * Only slot 0, the label, is observed, and only a whole-object change (BR._all) counts;
     * returning true tells the base class to schedule a rebind.
     */
    override fun onFieldChange(index: Int, sender: Any?, fieldId: Int): Boolean {
        if (index != 0) {
            return false
        }
        if (fieldId != BR._all) {
            return false
        }
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x1L
        }
        return true
    }

    override fun onClick(viewTag: Int) {
        when (viewTag) {
            1 -> {
                val vm = viewModel
                if (vm != null) {
                    val title = AppHolder.app.resources.getString(R.string.common_prefectural)
                    // Each click builds a fresh ChoiceListener for the current view model and
                    // reads the title from app-wide resources at that moment, so a changed model
                    // or resource is picked up on the next tap.
                    val listener = ChoiceListener(4, vm)
                    Analytics.dispatch(
                        vm,
                        "ShowSelectList",
                        title,
                        ChoiceViewModel.LABELS,
                        listener,
                        32
                    )
                }
            }
            2 -> {
                val vm = viewModel
                if (vm != null) {
                    Analytics.dispatch(vm, "BackPage")
                }
            }
        }
    }

    init {
        val buffer = ViewDataBinding.mapBindings(null, view, 3, null, null)
        (buffer[0] as LinearLayout).setTag(null)
        firstButton = buffer[1] as Button
        firstButton.setTag(null)
        secondButton = buffer[2] as Button
        secondButton.setTag(null)
        setRootTag(view)
        secondListener = ClickListener(this, 2)
        firstListener = ClickListener(this, 1)
        synchronized(this) {
            dirtyFlags = 0x4L
        }
        requestRebind()
    }
}
