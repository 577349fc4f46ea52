package app.ui.binding

import adapter.AdapterFactory
import adapter.BindingAdapter
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.E_2
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import listener.ViewModelBinding
import app.model.NotifyViewModel
import util.JsonFactory

class RecyclerRefreshBinding(view: View) : T.i(null, view, 3), ViewModelBinding {
    var viewModel: NotifyViewModel? = null
    var dirtyFlags: Long = -1L
    /**
     * Slots: 0 root FrameLayout, 1 refresh layout, 2 empty text, 3 list. The casts in init depend
     * on this order.
     */
    private val bindings: Array<Any?> = T.i.N(view, 4, null)
    val emptyView: TextView
    val recyclerView: RecyclerView
    val refreshLayout: SwipeRefreshLayout
    val refreshListener = RemoteMessageParser(3, this)

    init {
        (bindings[0] as FrameLayout).setTag(null)
        refreshLayout = bindings[1] as SwipeRefreshLayout
        refreshLayout.setTag(null)
        emptyView = bindings[2] as TextView
        emptyView.setTag(null)
        recyclerView = bindings[3] as RecyclerView
        recyclerView.setTag(null)
        T(view)
        // Bit 16 is the initial pass. Every mask below includes it, so the first I() fills every
        // view and attaches the refresh listener.
        synchronized(this) { dirtyFlags = 16L }
        Q()
    }

    override fun I() {
        var dirty = 0L
        // The snapshot is swapped out under the lock. Bits set by O during this pass survive, and
        // L() then reports them.
        synchronized(this) {
            dirty = dirtyFlags
            dirtyFlags = 0L
        }
        val viewModel = viewModel
        var empty = false
        var notifyModels: E_2<*>? = null
        var emptyVisibility = 0
        var listVisibility = 0
        if ((31L and dirty) != 0L) {
            var hasNotifications: E_2<*>? = null
            // 25 is 16 | 8 | 1, so a hasNotifications change, bit 8 or the first pass recomputes
            // visibility.
            if ((dirty and 25L) != 0L) {
                hasNotifications = viewModel?.hasNotifications
                V(0, hasNotifications)
                val r = T.i.R(hasNotifications?.d() as Boolean?)
                if ((dirty and 25L) != 0L) {
                    dirty = dirty or if (r) 320L else 160L
                }
                // A true flag hides the empty text (8, GONE) and shows the list (0, VISIBLE). A
                // false flag does the reverse.
                emptyVisibility = if (r) 8 else 0
                listVisibility = if (r) 0 else 8
            }
            var isBusy: E_2<*>? = null
            if ((dirty and 26L) != 0L) {
                isBusy = viewModel?.getIsBusy()
                V(1, isBusy)
                empty = T.i.R(isBusy?.d() as Boolean?)
            }
            if ((dirty and 28L) != 0L) {
                val it = viewModel?.notifyModels
                notifyModels = it
                V(2, it)
                if (it != null) {
                    val it = it.d() as List<*>?
                }
            }
        }
        if ((dirty and 26L) != 0L) {
            this.refreshLayout.isRefreshing = empty
        }
        if ((dirty and 16L) != 0L) {
            this.refreshLayout.setOnRefreshListener(this.refreshListener)
            JsonFactory.setupRefreshLayout(this.refreshLayout)
        }
        if ((dirty and 25L) != 0L) {
            this.emptyView.visibility = emptyVisibility
            this.recyclerView.visibility = listVisibility
        }
        if ((dirty and 28L) != 0L) {
            val list = notifyModels?.d() as List<*>?
            val factory = AdapterFactory(notifyModels, viewModel, recyclerView, 2)
            // The first non-null list creates the adapter. Later lists replace items and viewModel
            // on that same adapter. A null list or view model skips the update.
            if (list != null && viewModel != null) {
                if (recyclerView.adapter == null) {
                    val adapter = factory.invoke() as BindingAdapter
                    recyclerView.adapter = adapter
                    adapter.refresh()
                } else {
                    val adapter = recyclerView.adapter as BindingAdapter
                    adapter.javaClass
                    adapter.items = list as MutableList<Any?>
                    adapter.viewModel = viewModel
                    adapter.refresh()
                }
            }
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

    override fun O(localFieldId: Int, fieldId: Int, obj: Any?): Boolean {
        // Each id must match its V index in I() (0 flag, 1 busy, 2 list). The return value says
        // whether a bit was set.
        when (localFieldId) {
            0 -> {
                var changed = false
                val hasNotificationsData = obj as E_2<*>?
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
                val busyData = obj as E_2<*>?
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
                val notifyModelsData = obj as E_2<*>?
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

    /**
     * Calls refresh on the current view model. Without one, nothing happens.
     */
    override fun releaseViewModel() {
        viewModel?.refresh()
    }
}
