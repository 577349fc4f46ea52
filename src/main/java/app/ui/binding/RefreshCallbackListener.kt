/*
 * Adapts a SwipeRefreshLayout refresh to a RefreshCallback: each pull calls callback.onRefresh
 * once, and sourceId plays no part in that call.
 */
package app.ui.binding

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.callback.RefreshCallback

/**
 * Refresh listener of a bound SwipeRefreshLayout: passes the pull to the binding's
 * [RefreshCallback]. sourceId is the view's listener id in the binding.
 */
class RefreshCallbackListener(val sourceId: Int, private val callback: RefreshCallback) :
    SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        callback.onRefresh()
    }
}
