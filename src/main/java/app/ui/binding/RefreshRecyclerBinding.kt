/*
 * Binds a ListViewModel to a pull-to-refresh list. The busy flag drives the refresh spinner,
 * hasItems chooses between the RecyclerView and an empty text view, and items feeds a
 * BindingAdapter. The LiveData are observed under local ids 0 (hasItems), 1 (busy) and 2 (items).
 * onFieldChange turns a change into dirty bit 1, 2 or 4, and executeBindings applies only what the
 * set bits cover. The refresh listener wraps this class as its RefreshCallback, whose onRefresh
 * asks the model to refresh.
 */
package app.ui.binding

import adapter.AdapterFactory
import adapter.BindingAdapter
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.callback.RefreshCallback
import app.ui.refresh.RefreshLayouts
import viewmodel.ListViewModel

class RefreshRecyclerBinding(view: View) : ViewDataBinding(null, view, 3), RefreshCallback {
    /**
     * Assigning this marks no dirty bit and requests no rebind. The new model is read on the next
     * pass that invalidateAll or a LiveData change starts, and only for the parts that pass's bits
     * cover.
     */
    var viewModel: ListViewModel? = null
    /**
     * Bits: 1 hasItems, 2 busy, 4 items, 16 full rebind; init replaces the starting -1 with 16.
     */
    var dirtyFlags: Long = -1L
    private val bindings: Array<Any?> = mapBindings(null, view, 4, null, null)
    /**
     * These initializers read bindings, so they must stay below its declaration, since Kotlin runs
     * property initializers in source order.
     */
    val recyclerView: RecyclerView = bindings[3] as RecyclerView
    val refreshLayout: SwipeRefreshLayout = bindings[1] as SwipeRefreshLayout
    val emptyView: TextView = bindings[2] as TextView
    val refreshListener = RefreshCallbackListener(3, this)

    init {
        (bindings[0] as FrameLayout).setTag(null)
        refreshLayout.setTag(null)
        emptyView.setTag(null)
        recyclerView.setTag(null)
        setRootTag(view)
        synchronized(this) { dirtyFlags = 16L }
        requestRebind()
    }

    override fun executeBindings() {
        var dirty = 0L
        synchronized(this) {
            dirty = dirtyFlags
            dirtyFlags = 0L
        }
        val model: ListViewModel? = viewModel
        var refreshing = false
        var list: MutableLiveData<*>? = null
        var listVisibility = 0
        var emptyVisibility = 0
        // Example: after invalidateAll, dirty is 16, which meets masks 25, 26 and 28, so all three
        // LiveData are re-read and re-registered. A lone items change gives dirty 4, and only the
        // list is touched.
        if ((31L and dirty) != 0L) {
            var hasItems: MutableLiveData<*>? = null
            var isBusy: MutableLiveData<*>? = null
            if ((dirty and 25L) != 0L) {
                hasItems = model?.hasItems
                updateLiveDataRegistration(0, hasItems)
                val safeUnbox: Boolean = safeUnbox(hasItems?.value as Boolean?)
                if ((dirty and 25L) != 0L) {
                    dirty = dirty or if (safeUnbox) 320L else 160L
                }
                // A true hasItems shows the list (0, VISIBLE) and hides the empty text (8, GONE);
                // false or a null value does the reverse.
                listVisibility = if (safeUnbox) 0 else 8
                emptyVisibility = if (safeUnbox) 8 else 0
            }
            if ((dirty and 26L) != 0L) {
                isBusy = model?.getIsBusy()
                updateLiveDataRegistration(1, isBusy)
                refreshing = safeUnbox(isBusy?.value as Boolean?)
            }
            if ((dirty and 28L) != 0L) {
                list = model?.items
                updateLiveDataRegistration(2, list)
                if (list != null) {
                    list.value as List<*>?
                }
            } else {
                list = null
            }
        }
        if ((dirty and 26L) != 0L) {
            this.refreshLayout.isRefreshing = refreshing
        }
        if ((dirty and 16L) != 0L) {
            this.refreshLayout.setOnRefreshListener(this.refreshListener)
            RefreshLayouts.setUp(this.refreshLayout)
        }
        if ((dirty and 25L) != 0L) {
            this.emptyView.visibility = emptyVisibility
            this.recyclerView.visibility = listVisibility
        }
        if ((dirty and 28L) != 0L) {
            val itemsFinal = list?.value as List<*>?
            val layoutFactory: AdapterFactory = AdapterFactory(list, model, recyclerView, 0)
            // The adapter is created once, when the first non-null list meets a model. Later lists
            // replace the items and model on that adapter before refresh, and a null list leaves
            // it unchanged.
            if (itemsFinal != null && model != null) {
                if (recyclerView.adapter == null) {
                    val adapter: BindingAdapter = layoutFactory.invoke() as BindingAdapter
                    recyclerView.adapter = adapter
                    adapter.refresh()
                } else {
                    val adapter: BindingAdapter = recyclerView.adapter as BindingAdapter
                    adapter.items = itemsFinal as List<Any>
                    adapter.viewModel = model
                    adapter.refresh()
                }
            }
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

    /**
     * The nested checks route id 2 to bit 4, id 1 to bit 2 and id 0 to bit 1, each only for
     * fieldId 0; other ids return false.
     */
    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        var changed = false
        if (localFieldId != 0) {
            if (localFieldId != 1) {
                if (localFieldId != 2) {
                    return false
                }
                val itemsData = obj as MutableLiveData<*>?
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 4L
                        changed = true
                    }
                }
                return changed
            }
            val busyData = obj as MutableLiveData<*>?
            if (fieldId == 0) {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 2L
                    changed = true
                }
            }
            return changed
        }
        val hasItemsData = obj as MutableLiveData<*>?
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 1L
                changed = true
            }
        }
        return changed
    }

    override fun invalidateAll() {
        synchronized(this) { dirtyFlags = 16L }
        requestRebind()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }

    /**
     * With no model set, a refresh request does nothing.
     */
    override fun onRefresh() {
        viewModel?.refresh()
    }
}
