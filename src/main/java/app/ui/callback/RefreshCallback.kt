/*
 * This is the single-method target that RefreshCallbackListener calls on each pull.
 */
package app.ui.callback

/**
 * Receives the pull-to-refresh of a binding's SwipeRefreshLayout.
 */
interface RefreshCallback {
    fun onRefresh()
}
