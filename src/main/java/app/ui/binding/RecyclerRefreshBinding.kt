/*
 * Binds a NotifyViewModel to a pull-to-refresh list. The busy flag drives the refresh spinner,
 * hasNotifications chooses between the list and an empty text view, and notifyModels feeds a
 * BindingAdapter on the RecyclerView. The three LiveData are observed under local ids 0, 1 and 2,
 * and each change sets dirty bit 1, 2 or 4 through onFieldChange. executeBindings then re-reads
 * and applies only what the set bits cover. The refresh listener wraps this class as its
 * RefreshCallback, whose onRefresh asks the model to refresh.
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
import app.model.NotifyViewModel
import app.ui.refresh.RefreshLayouts

class RecyclerRefreshBinding(view: View) : ViewDataBinding(null, view, 3), RefreshCallback {
    var viewModel: NotifyViewModel? = null
        /** A new model sets bit 8, so the next pass reads and observes its list and flags. */
        set(value) { field = value; synchronized(this) { dirtyFlags = dirtyFlags or 8L }; requestRebind() }
    /**
     * Bits: 1 hasNotifications, 2 busy, 4 list, 8 new model, 16 full rebind; init replaces the
     * starting -1 with 16.
     */
    var dirtyFlags: Long = -1L
    private val bindings: Array<Any?> = mapBindings(null, view, 4, null, null)
    val emptyView: TextView
    val recyclerView: RecyclerView
    val refreshLayout: SwipeRefreshLayout
    val refreshListener = RefreshCallbackListener(3, this)

    init {
        (bindings[0] as FrameLayout).setTag(null)
        refreshLayout = bindings[1] as SwipeRefreshLayout
        refreshLayout.setTag(null)
        emptyView = bindings[2] as TextView
        emptyView.setTag(null)
        recyclerView = bindings[3] as RecyclerView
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
        val viewModel = viewModel
        var empty = false
        var notifyModels: MutableLiveData<*>? = null
        var emptyVisibility = 0
        var listVisibility = 0
        // Masks 25, 26 and 28 each add bits 8 and 16 to one LiveData bit. A new model or a full
        // rebind therefore re-reads all three, while a single LiveData change re-reads only its
        // own.
        if ((31L and dirty) != 0L) {
            var hasNotifications: MutableLiveData<*>? = null
            if ((dirty and 25L) != 0L) {
                hasNotifications = viewModel?.hasNotifications
                updateLiveDataRegistration(0, hasNotifications)
                // safeUnbox turns a null value, as with no model, into false. Example: false gives
                // the empty text 0 (VISIBLE) and the list 8 (GONE); true swaps them.
                val r = safeUnbox(hasNotifications?.value as Boolean?)
                if ((dirty and 25L) != 0L) {
                    dirty = dirty or if (r) 320L else 160L
                }
                emptyVisibility = if (r) 8 else 0
                listVisibility = if (r) 0 else 8
            }
            var isBusy: MutableLiveData<*>? = null
            if ((dirty and 26L) != 0L) {
                isBusy = viewModel?.getIsBusy()
                updateLiveDataRegistration(1, isBusy)
                // empty holds the busy flag and is used only for the spinner.
                empty = safeUnbox(isBusy?.value as Boolean?)
            }
            if ((dirty and 28L) != 0L) {
                val it = viewModel?.notifyModels
                notifyModels = it
                updateLiveDataRegistration(2, it)
                if (it != null) {
                    val it = it.value as List<*>?
                }
            }
        }
        if ((dirty and 26L) != 0L) {
            this.refreshLayout.isRefreshing = empty
        }
        // Only a full rebind attaches the refresh listener and runs RefreshLayouts.setUp, so each
        // happens once per invalidateAll rather than on every data change.
        if ((dirty and 16L) != 0L) {
            this.refreshLayout.setOnRefreshListener(this.refreshListener)
            RefreshLayouts.setUp(this.refreshLayout)
        }
        if ((dirty and 25L) != 0L) {
            this.emptyView.visibility = emptyVisibility
            this.recyclerView.visibility = listVisibility
        }
        // A null list or model leaves the adapter as it is. The first non-null list creates the
        // adapter through the factory; later lists are pushed into the existing adapter, together
        // with the current model, before refresh.
        if ((dirty and 28L) != 0L) {
            val list = notifyModels?.value as List<*>?
            val factory = AdapterFactory(notifyModels, viewModel, recyclerView, 2)
            if (list != null && viewModel != null) {
                if (recyclerView.adapter == null) {
                    val adapter = factory.invoke() as BindingAdapter
                    recyclerView.adapter = adapter
                    adapter.refresh()
                } else {
                    // Any adapter already on the RecyclerView must be a BindingAdapter, or this
                    // cast throws.
                    val adapter = recyclerView.adapter as BindingAdapter
                    adapter.items = list as List<Any>
                    adapter.viewModel = viewModel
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
     * Only fieldId 0 marks a bit and returns true; ids other than 0, 1 and 2 return false.
     */
    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                var changed = false
                val hasNotificationsData = obj as MutableLiveData<*>?
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 1L
                        changed = true
                    }
                }
                return changed
            }
            1 -> {
                var changed = false
                val busyData = obj as MutableLiveData<*>?
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 2L
                        changed = true
                    }
                }
                return changed
            }
            2 -> {
                var changed = false
                val notifyModelsData = obj as MutableLiveData<*>?
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 4L
                        changed = true
                    }
                }
                return changed
            }
            else -> return false
        }
    }

    override fun invalidateAll() {
        synchronized(this) { dirtyFlags = 16L }
        requestRebind()
    }

    /**
     * Returns false for every id, so the model is set only through the viewModel property.
     */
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
