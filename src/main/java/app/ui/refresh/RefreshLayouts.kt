/*
 * Shared SwipeRefreshLayout styling: setUp only sets the spinner's colour scheme, so callers run
 * it once per layout.
 */
package app.ui.refresh

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.taltevia.peacelite.R

/**
 * Common setup of the pull-to-refresh layouts of the list and settings pages.
 */
object RefreshLayouts {
    /**
     * Draws the refresh spinner in the app's primary colour.
     */
    @JvmStatic
    fun setUp(layout: SwipeRefreshLayout) {
        layout.setColorSchemeResources(R.color.primary)
    }
}
