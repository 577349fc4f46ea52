package app.home

import jp.taltevia.peacelite.models.ViewModel

/**
 * View model of a page that only shows text and buttons; it is the sender of the page's messages.
 */
class PageViewModel : ViewModel()
