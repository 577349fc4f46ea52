/*
 * Binds a page with a title text and two buttons to a NotifyViewModel, whose greetingResult
 * LiveData supplies the title. greetingResult is observed as local field 0, so a change sets bit 1
 * and the next executeBindings resets the text. Bit 4, set on creation and by invalidateAll, also
 * attaches both click listeners. Clicks reach onClick through ClickListener ids: id 1 passes the
 * model, "ShowPage" and R.id.action_thanks_to_home to Analytics.dispatch, and id 2 calls
 * navigateToHome.
 */
package app.ui.binding

import androidx.databinding.ViewDataBinding
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.network.Analytics
import app.home.NotifyViewModel
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import androidx.databinding.adapters.TextViewBindingAdapter
import jp.taltevia.peacelite.R

class ShowPageBinding private constructor(view: View, os: Array<Any?>) : ViewDataBinding(null, view, 1),
    ClickHandler {
    val okClickListener: ClickListener
    val cancelClickListener: ClickListener
    /**
     * A plain property: setVariable accepts no ids and assigning this sets no dirty bit, so the
     * title shows the new model only after a rebind is requested.
     */
    var viewModel: NotifyViewModel? = null
    var dirtyFlags: Long
    val titleText: TextView
    val okButton: Button
    val cancelButton: Button
    public override fun executeBindings() {
        var flags: Long
        synchronized(this) {
            flags = dirtyFlags
            dirtyFlags = 0L
        }
        val model = viewModel
        var title: String? = null
        // 7 covers bits 1, 2 and 4; with no model or no value, title stays null and setText
        // receives null.
        if (7L and flags != 0L) {
            val titleData = model?.greetingResult
            updateLiveDataRegistration(0, titleData)
            if (titleData != null) {
                title = titleData.value as String?
            }
        }
        if (7L and flags != 0L) {
            TextViewBindingAdapter.setText(titleText, title)
        }
        if (flags and 4L != 0L) {
            // Attached only on the bit-4 pass, meaning creation or invalidateAll, not on every
            // title change.
            okButton.setOnClickListener(okClickListener)
            cancelButton.setOnClickListener(cancelClickListener)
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
            dirtyFlags = 4L
        }
        requestRebind()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }

    public override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                if (fieldId == 0) {
                    // Marks only the title bit, so a greeting change does not reattach the
                    // listeners.
                    synchronized(this) { dirtyFlags = dirtyFlags or 1L }
                    return true
                }
                return false
            }
        }
        return false
    }

    override fun onClick(id: Int) {
        when (id) {
            1 -> {
                val model = viewModel
                if (model != null) {
                    // Both branches do nothing when viewModel is null.
                    Analytics.dispatch(model, "ShowPage", R.id.action_thanks_to_home)
                }
            }
            2 -> {
                val model = viewModel
                if (model != null) {
                    model.navigateToHome()
                }
            }
            else -> return
        }
    }

    init {
        dirtyFlags = -1L
        (os[0] as LinearLayout).setTag(null)
        // The os slots are 0 root LinearLayout, 1 title, 2 ok button and 3 cancel button.
        titleText = os[1] as TextView
        titleText.setTag(null)
        okButton = os[2] as Button
        okButton.setTag(null)
        cancelButton = os[3] as Button
        cancelButton.setTag(null)
        setRootTag(view)
        cancelClickListener = ClickListener(this, 2)
        okClickListener = ClickListener(this, 1)
        synchronized(this) {
            dirtyFlags = 4L
        }
        requestRebind()
    }

    /**
     * Maps four binding slots from the root, with no included layouts.
     */
    constructor(view: View) : this(view, ViewDataBinding.mapBindings(null, view, 4, null, null))
}
