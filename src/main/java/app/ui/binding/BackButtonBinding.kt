package app.ui.binding

import analytics.Analytics
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.E_2
import listener.ClickHandler
import listener.ClickListener
import navigation.AppNavigator
import viewmodel.ListViewModel

class BackButtonBinding(view: View) : T.i(null, view, 2), ClickHandler {
    var viewModel: ListViewModel? = null
    var dirtyFlags: Long = -1L
    private val bindings: Array<Any?> = T.i.N(view, 4, null)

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
        T(view)
        // Bit 8 forces the first pass: both texts are written and the click listener is attached
        // once.
        synchronized(this) { dirtyFlags = 8L }
        Q()
    }

    /**
     * Id 0 is detail and sets bit 1. Id 1 is title and sets bit 2. Other ids, or a fieldId other
     * than 0, change nothing and return false.
     */
    override fun O(localFieldId: Int, fieldId: Int, obj: Any?): Boolean {
        var changed = false
        if (localFieldId == 0) {
            val detailData = obj as E_2<*>?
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
            val titleData = obj as E_2<*>?
            if (fieldId == 0) {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 2L
                    changed = true
                }
            }
            return changed
        }
    }

    override fun I() {
        var dirty = 0L
        synchronized(this) {
            dirty = dirtyFlags
            dirtyFlags = 0L
        }
        val model: ListViewModel? = viewModel
        var titleValue: String? = null
        var detailValue: String?
        if ((dirty and 15L) != 0L) {
            if ((dirty and 13L) != 0L) {
                val detailData = model?.detail
                V(0, detailData)
                detailValue = detailData?.d() as String?
            } else {
                detailValue = null
            }
            if ((dirty and 14L) != 0L) {
                val titleData = model?.title
                V(1, titleData)
                titleValue = titleData?.d() as String?
            }
        } else {
            detailValue = null
        }
        if ((dirty and 14L) != 0L) {
            S0.a_2.C(this.titleText, titleValue)
        }
        if ((dirty and 13L) != 0L) {
            S0.a_2.C(this.detailText, detailValue)
        }
        if ((dirty and 8L) != 0L) {
            this.backButton.setOnClickListener(this.clickListener)
        }
    }

    /**
     * sourceId is ignored. A click does nothing while no view model is set.
     */
    override fun onClick(sourceId: Int) {
        val model: ListViewModel? = viewModel
        if (model != null) {
            AppNavigator.navigate(Analytics.pageEvent, model, "BackPage")
        }
    }

    override fun L(): Boolean {
        synchronized(this) {
            if (dirtyFlags == 0L) {
                return false
            }
        }
        return true
    }
}
