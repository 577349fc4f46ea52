/*
 * Binds a swipe-to-refresh list screen, made of a SwipeRefreshLayout, an empty-state text and the
 * RecyclerView from ListBinding, to three LiveData values on the view model: hasItems, isBusy and
 * items. Each LiveData is registered as local field 0, 1 or 2. When one changes, onFieldChange
 * sets bit 1, 2 or 4, and the next executeBindings rebuilds only the views that depend on that
 * bit. Bit 16 marks a full rebind and also attaches the refresh listener. A swipe then calls
 * onRefresh, which launches UrgentLoadAction on the model's scope on the main dispatcher.
 */
package app.ui.binding

import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import androidx.databinding.ViewDataBinding
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import adapter.AdapterFactory
import adapter.BindingAdapter
import app.ui.callback.RefreshCallback
import app.ui.refresh.RefreshLayouts
import app.alarm.billing.ApiClient
import urgent.data.UrgentLoadAction

class RefreshListBinding private constructor(view: View, os: Array<Any?>) : ListBinding(view, os[3] as RecyclerView), RefreshCallback {
    val refreshLayout: SwipeRefreshLayout
    val emptyText: TextView
    /**
     * Bits 1, 2 and 4 mark hasItems, isBusy and items as changed, and 16 marks a full rebind;
     * higher bits are only ORed in during executeBindings.
     */
    var dirtyFlags: Long
    public override fun executeBindings() {
        var flags: Long
        synchronized(this) {
            flags = dirtyFlags
            dirtyFlags = 0L
        }
        val model = viewModel
        var refreshing = false
        var emptyVisibility = 0
        var listVisibility = 0
        // 31 covers bits 1 to 16; the masks 25, 26 and 28 each join one data bit with bits 8 and
        // 16, so a full rebind recomputes every value.
        if (31L and flags != 0L) {
            if (flags and 25L != 0L) {
                val hasItemsData = model?.hasItems
                updateLiveDataRegistration(0, hasItemsData)
                // safeUnbox turns a missing model or value into false, so hasItems false gives
                // emptyVisibility 0 (VISIBLE) and listVisibility 8 (GONE).
                val hasItems = safeUnbox(hasItemsData?.value as Boolean?)
                if (hasItems) {
                    flags = flags or 320L
                } else {
                    flags = flags or 160L
                }
                // The list shows when there are items, the empty text otherwise.
                emptyVisibility = if (hasItems) 8 else 0
                listVisibility = if (hasItems) 0 else 8
            }
            if (flags and 26L != 0L) {
                val busyData = model?.isBusy
                updateLiveDataRegistration(1, busyData)
                // Registered as local field 1, so a change in busy state sets bit 2 and updates
                // only the refresh indicator.
                refreshing = safeUnbox(busyData?.value as Boolean?)
            }
        }
        // items is read only when bit 4, 8 or 16 is set, so a change in isBusy alone leaves the
        // adapter untouched.
        val itemsData = if (flags and 28L != 0L) model?.items else null
        if (flags and 28L != 0L) {
            updateLiveDataRegistration(2, itemsData)
        }
        if (flags and 26L != 0L) {
            refreshLayout.setRefreshing(refreshing)
        }
        if (flags and 16L != 0L) {
            // refreshListener is built in init with id 3 and this binding as its callback;
            // RefreshLayouts.setUp runs on every full rebind.
            refreshLayout.setOnRefreshListener(refreshListener)
            RefreshLayouts.setUp(refreshLayout)
        }
        if (flags and 25L != 0L) {
            emptyText.setVisibility(emptyVisibility)
            recyclerView.setVisibility(listVisibility)
        }
        if (flags and 28L != 0L) {
            val view = recyclerView
            val list = itemsData?.value as List<Any>?
            val factory = AdapterFactory(itemsData, model, view, 1)
            // While items has no value or there is no model, the adapter is not touched and the
            // list keeps its previous content.
            if (list != null && model != null) {
                // Creates the adapter on first use, afterwards only swaps its items.
                if (view.adapter == null) {
                    val adapter = factory.invoke() as BindingAdapter
                    view.adapter = adapter
                    adapter.refresh()
                } else {
                    val adapter = view.adapter as BindingAdapter
                    // The existing adapter takes the new list and the current model before
                    // refresh, so it never shows items from an earlier model.
                    adapter.items = list
                    adapter.viewModel = model
                    adapter.refresh()
                }
            }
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
            dirtyFlags = 16L
        }
        requestRebind()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }

    val refreshListener: RefreshCallbackListener
    /**
     * With no model, a swipe does nothing; the spinner is driven only by isBusy through
     * executeBindings.
     */
    override fun onRefresh() {
        val model = viewModel
        if (model != null) {
            val source = ApiClient
            model.viewModelScope.launch(Dispatchers.Main, block = UrgentLoadAction(model, source))
        }
    }

    public override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        // Only fieldId 0 (a whole-value change) marks a bit; any other id returns false and leaves
        // the flags unchanged.
        when (localFieldId) {
            0 -> {
                if (fieldId == 0) {
                    synchronized(this) { dirtyFlags = dirtyFlags or 1L }
                    return true
                }
                return false
            }
            1 -> {
                if (fieldId == 0) {
                    synchronized(this) { dirtyFlags = dirtyFlags or 2L }
                    return true
                }
                return false
            }
            2 -> {
                if (fieldId == 0) {
                    synchronized(this) { dirtyFlags = dirtyFlags or 4L }
                    return true
                }
                return false
            }
        }
        return false
    }

    init {
        dirtyFlags = -1L
        (os[0] as FrameLayout).setTag(null)
        // The os slots are 0 root frame, 1 refresh layout, 2 empty text and 3 the RecyclerView
        // handed to ListBinding.
        refreshLayout = os[1] as SwipeRefreshLayout
        refreshLayout.setTag(null)
        emptyText = os[2] as TextView
        emptyText.setTag(null)
        recyclerView.setTag(null)
        setRootTag(view)
        refreshListener = RefreshCallbackListener(3, this)
        synchronized(this) {
            dirtyFlags = 16L
        }
        requestRebind()
    }

    /**
     * Maps four binding slots from the root, with no included layouts.
     */
    constructor(view: View) : this(view, ViewDataBinding.mapBindings(null, view, 4, null, null))
}
