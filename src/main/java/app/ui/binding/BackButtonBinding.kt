/*
 * Shows a ListViewModel's title and detail LiveData in two text views and sends a "BackPage"
 * analytics event for the current model from the back button. Both LiveData are observed under
 * local ids 1 (title) and 0 (detail). A change reaches onFieldChange, which sets one dirty bit and
 * lets the base class schedule executeBindings. That pass takes and clears the bits under the
 * lock, then updates only the views whose bits are set.
 */
package app.ui.binding

import app.network.Analytics
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.lifecycle.MutableLiveData
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import viewmodel.ListViewModel

class BackButtonBinding(view: View) : ViewDataBinding(null, view, 2), ClickHandler {
    var viewModel: ListViewModel? = null
        /** A new model sets bit 4, so the next pass reads its texts and observes them. */
        set(value) { field = value; synchronized(this) { dirtyFlags = dirtyFlags or 4L }; requestRebind() }
    /**
     * Bits: 1 detail changed, 2 title changed, 4 new model, 8 full rebind; init replaces the
     * starting -1 with 8.
     */
    var dirtyFlags: Long = -1L
    private val bindings: Array<Any?> = mapBindings(null, view, 4, null, null)

    val backButton: Button
    val clickListener = ClickListener(this, 1)
    val detailText: TextView
    val titleText: TextView

    init {
        (bindings[0] as LinearLayout).setTag(null)
        titleText = bindings[1] as TextView
        titleText.setTag(null)
        detailText = bindings[2] as TextView
        detailText.setTag(null)
        backButton = bindings[3] as Button
        backButton.setTag(null)
        setRootTag(view)
        // Bit 8 alone drives the first pass, because masks 13 and 14 both contain it, so both
        // texts and the click listener are set.
        synchronized(this) { dirtyFlags = 8L }
        requestRebind()
    }

    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        var changed = false
        if (localFieldId == 0) {
            val detailData = obj as MutableLiveData<*>?
            if (fieldId == 0) {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 1L
                    changed = true
                }
            }
            return changed
        } else if (localFieldId != 1) {
            return false
        } else {
            val titleData = obj as MutableLiveData<*>?
            if (fieldId == 0) {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 2L
                    changed = true
                }
            }
            return changed
        }
    }

    override fun executeBindings() {
        var dirty = 0L
        // Swapping the flags out inside one lock means a change that lands mid-pass sets bits for
        // the next pass instead of being lost.
        synchronized(this) {
            dirty = dirtyFlags
            dirtyFlags = 0L
        }
        val model: ListViewModel? = viewModel
        var titleValue: String? = null
        var detailValue: String?
        if ((dirty and 15L) != 0L) {
            // Mask 13 is bits 1, 4 and 8, and 14 is bits 2, 4 and 8. Example: only the title
            // fires, so dirty is 2; the detail text is skipped and only the title is re-read.
            if ((dirty and 13L) != 0L) {
                val detailData = model?.detail
                // Re-registering on each read moves the observer onto the current model's
                // LiveData.
                updateLiveDataRegistration(0, detailData)
                detailValue = detailData?.value as String?
            } else {
                detailValue = null
            }
            if ((dirty and 14L) != 0L) {
                val titleData = model?.title
                updateLiveDataRegistration(1, titleData)
                titleValue = titleData?.value as String?
            }
        } else {
            detailValue = null
        }
        if ((dirty and 14L) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, titleValue)
        }
        if ((dirty and 13L) != 0L) {
            TextViewBindingAdapter.setText(this.detailText, detailValue)
        }
        if ((dirty and 8L) != 0L) {
            this.backButton.setOnClickListener(this.clickListener)
        }
    }

    override fun onClick(sourceId: Int) {
        val model: ListViewModel? = viewModel
        if (model != null) {
            Analytics.dispatch(model, "BackPage")
        }
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags == 0L) {
                return false
            }
        }
        return true
    }

    override fun invalidateAll() {
        synchronized(this) { dirtyFlags = 8L }
        requestRebind()
    }

    /**
     * Returns false for every id, so the model is set only through the viewModel property.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }
}
