/*
 * DispatchRunnable kind 4 navigates to pageId, which stays 0 unless set.
 */
package app.dialog

/** Arguments of a "ShowPage" sent through DialogRouter: the destination to open. */
class DialogArgs {
    var pageId: Int = 0
}
