/*
 * Data binding for the SMS settings layout. The constructor maps the four views, marks the first
 * pass pending and requests a rebind. executeBindings then copies smsPhone into the EditText, and
 * on the first pass or after invalidateAll it also attaches the text watcher and both click
 * listeners. Typing flows back through smsInputListener into smsPhone. A smsPhone change from the
 * model arrives in onFieldChange, which sets bit 1 so the next pass copies the text again. Every
 * read and write of dirtyFlags happens under the binding's own monitor.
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
import app.alarm.AlarmSettingsViewModel
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import jp.taltevia.peacelite.BR
import jp.taltevia.peacelite.R

/**
 * Binds the SMS contact page (fragment_setting_sms) to AlarmSettingsViewModel: the phone field is
 * two-way bound to smsPhone, save (id 1) checks and stores the SMS contact, back (id 2) leaves.
 */
class SettingSmsFragmentBinding(view: View) : ViewDataBinding(null, view, 1), ClickHandler {
    var viewModel: AlarmSettingsViewModel? = null

    /**
     * Bit 1 is smsPhone (field 0) and bit 2 the first pass, which also attaches the listeners.
     */
    private var dirtyFlags = -1L
    val smsInput: EditText
    val saveButton: Button
    val backButton: Button
    private val saveListener = ClickListener(this, 1)
    private val backListener = ClickListener(this, 2)
    private val smsInputListener = InverseBindingListener {
        viewModel?.smsPhone?.value = TextViewBindingAdapter.getTextString(smsInput)
    }

    init {
        // The four tagged views come back in index order: the root FrameLayout, the input field,
        // the save button and the back button.
        val bindings = mapBindings(null, view, 4, null, null)
        (bindings[0] as FrameLayout).tag = null
        smsInput = bindings[1] as EditText
        smsInput.tag = null
        saveButton = bindings[2] as Button
        saveButton.tag = null
        backButton = bindings[3] as Button
        backButton.tag = null
        setRootTag(view)
        // This replaces the initial -1 with bit 2 alone. With flags 2, (2 and 3) is 2 and (2 and
        // 2) is 2, so the first pass runs both blocks: it sets the text and attaches the
        // listeners.
        synchronized(this) { dirtyFlags = 2L }
        requestRebind()
    }

    override fun executeBindings() {
        // The pending bits are taken and cleared in one locked step. A change that arrives while
        // the views are being updated therefore sets its bit again for the next pass instead of
        // being lost.
        val flags = synchronized(this) {
            val pending = dirtyFlags
            dirtyFlags = 0L
            pending
        }
        if ((flags and 3L) != 0L) {
            val smsPhone = viewModel?.smsPhone
            // This registers the LiveData as local field 0, which is how its changes reach
            // onFieldChange. A null view model unregisters it.
            updateLiveDataRegistration(0, smsPhone)
            TextViewBindingAdapter.setText(smsInput, smsPhone?.value)
        }
        if ((flags and 2L) != 0L) {
            // After each edit the watcher calls smsInputListener, which writes the text into
            // smsPhone. The null arguments leave out the other watcher callbacks.
            TextViewBindingAdapter.setTextWatcher(smsInput, null, null, null, smsInputListener)
            saveButton.setOnClickListener(saveListener)
            backButton.setOnClickListener(backListener)
        }
    }

    override fun hasPendingBindings(): Boolean = synchronized(this) { dirtyFlags != 0L }

    /**
     * This assigns the flags rather than or-ing them, because bit 2 alone already makes
     * executeBindings run both blocks.
     */
    override fun invalidateAll() {
        synchronized(this) { dirtyFlags = 2L }
        requestRebind()
    }

    /**
     * No layout variable is declared; viewModel is assigned directly, so every id is rejected.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        // Only a whole-value change of the smsPhone LiveData counts. Returning false for anything
        // else means no rebind is asked for.
        if (localFieldId != 0 || fieldId != BR._all) return false
        synchronized(this) { dirtyFlags = dirtyFlags or 1L }
        return true
    }

    /**
     * With no view model a click does nothing.
     */
    override fun onClick(id: Int) {
        val model = viewModel ?: return
        // The ids are the ones saveListener and backListener were built with. Any other id is
        // ignored.
        when (id) {
            1 -> model.validateAndSave(1)
            2 -> model.onBackPressed()
        }
    }

    companion object {
        /**
         * DataBindingUtil inflates fragment_setting_sms and creates the binding for that layout.
         * attachToRoot has its LayoutInflater meaning.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, root: ViewGroup?, attachToRoot: Boolean): SettingSmsFragmentBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_setting_sms, root, attachToRoot)
    }
}
