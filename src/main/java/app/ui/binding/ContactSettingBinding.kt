/*
 * Binds the contact page by hand. Each pass of executeBindings takes the dirty bits, copies the
 * changed LiveData fields into their inputs and, on the first pass, hooks the text watchers that
 * write edits back and the two button listeners. LiveData changes come in through onFieldChange,
 * which marks one slot dirty for the next pass.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.InverseBindingListener
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.lifecycle.MutableLiveData
import app.alarm.AlarmSettingsViewModel
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import jp.taltevia.peacelite.BR
import jp.taltevia.peacelite.R

/**
 * Binds the contact page (fragment_setting_contact) to AlarmSettingsViewModel: name, SMS phone and
 * the two mail addresses are two-way bound; save (id 1) checks them all (a name and at least one
 * contact) and stores them, back (id 2) leaves the page.
 */
class ContactSettingBinding(view: View) : ViewDataBinding(null, view, 4), ClickHandler {
    /**
     * Assigning it marks nothing dirty; the inputs follow a new model only on a pass that covers
     * their slots, such as after invalidateAll.
     */
    var viewModel: AlarmSettingsViewModel? = null

    /**
     * Field n (nickName, smsPhone, mailAddress1, mailAddress2) sets bit 1 shl n; bit 16 is the
     * first pass, which also attaches the listeners.
     */
    private var dirtyFlags = -1L
    val nameInput: EditText
    val smsInput: EditText
    val firstMailInput: EditText
    val secondMailInput: EditText
    val saveButton: Button
    val backButton: Button
    private val saveListener = ClickListener(this, 1)
    private val backListener = ClickListener(this, 2)

    init {
        // Seven views are found by tag, index 0 being the root frame, and each tag is cleared once
        // its view is held.
        val bindings = mapBindings(null, view, 7, null, null)
        (bindings[0] as FrameLayout).tag = null
        nameInput = bindings[1] as EditText
        nameInput.tag = null
        smsInput = bindings[2] as EditText
        smsInput.tag = null
        firstMailInput = bindings[3] as EditText
        firstMailInput.tag = null
        secondMailInput = bindings[4] as EditText
        secondMailInput.tag = null
        saveButton = bindings[5] as Button
        saveButton.tag = null
        backButton = bindings[6] as Button
        backButton.tag = null
        setRootTag(view)
        // Replaces the starting -1 with only the first-pass bit, so the first rebind binds every
        // field and hooks the listeners.
        synchronized(this) { dirtyFlags = 16L }
        requestRebind()
    }

    /** The fields in slot order, each with its input. */
    private fun fields(model: AlarmSettingsViewModel?): List<Pair<MutableLiveData<String>?, EditText>> = listOf(
        model?.nickName to nameInput,
        model?.smsPhone to smsInput,
        model?.mailAddress1 to firstMailInput,
        model?.mailAddress2 to secondMailInput
    )

    override fun executeBindings() {
        // The flags are taken and cleared under the lock, so a change during the pass sets bits
        // for the next pass and is not lost.
        val flags = synchronized(this) {
            val pending = dirtyFlags
            dirtyFlags = 0L
            pending
        }
        // Example: mailAddress1 changes, onFieldChange(2) sets bit 4, and only firstMailInput is
        // refreshed here.
        fields(viewModel).forEachIndexed { slot, (data, input) ->
            if ((flags and ((1L shl slot) or 16L)) != 0L) {
                // Observes this slot's LiveData and moves the observer if the model now holds
                // another one; a null model clears the slot.
                updateLiveDataRegistration(slot, data)
                // setText skips text equal to what is shown, so an edit echoed back through the
                // LiveData does not reset the cursor.
                TextViewBindingAdapter.setText(input, data?.value)
            }
            if ((flags and 16L) != 0L) {
                // The edit is written to the field the view model holds when the text changes.
                val listener = InverseBindingListener {
                    // The field is looked up when the text changes, so the current model gets the
                    // edit and a null model drops it.
                    fields(viewModel)[slot].first?.value = TextViewBindingAdapter.getTextString(input)
                }
                TextViewBindingAdapter.setTextWatcher(input, null, null, null, listener)
            }
        }
        if ((flags and 16L) != 0L) {
            saveButton.setOnClickListener(saveListener)
            backButton.setOnClickListener(backListener)
        }
    }

    override fun hasPendingBindings(): Boolean = synchronized(this) { dirtyFlags != 0L }

    override fun invalidateAll() {
        synchronized(this) { dirtyFlags = 16L }
        requestRebind()
    }

    /**
     * No layout variable is declared; viewModel is assigned directly, so every id is rejected.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        // LiveData observers report BR._all; slot n sets bit 1 shl n, so slot 3 sets 8, and
        // returning true makes the framework request a rebind.
        if (localFieldId !in 0..3 || fieldId != BR._all) return false
        synchronized(this) { dirtyFlags = dirtyFlags or (1L shl localFieldId) }
        return true
    }

    /**
     * With no view model a click does nothing.
     */
    override fun onClick(id: Int) {
        val model = viewModel ?: return
        when (id) {
            1 -> model.validateAndSave(-1)
            2 -> model.onBackPressed()
        }
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, root: ViewGroup?, attachToRoot: Boolean): ContactSettingBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_setting_contact, root, attachToRoot)
    }
}
