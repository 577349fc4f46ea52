package handler

import adapter.ScrollToLastListener

/**
 * Scroll-to-end listener of one scroll panel of a page binding: type 1 enables the page's close
 * button, type 3 its next button.
 */
class ScrollToLastHandler(override val type: Int, override val target: Any) : ScrollToLastListener
