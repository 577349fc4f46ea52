/*
 * Holds the GPS question's answer and its callbacks; all start null, so a close without an answer
 * reports null.
 */
package app.home

import jp.taltevia.peacelite.models.ViewModel

/**
 * The GPS question: result is the answer given with the two buttons (null when the dialog was
 * closed otherwise), which the dialog reports when it is dismissed.
 */
class DialogModel : ViewModel() {
    var result: Boolean? = null

    /** Runs when a button is pressed, after result is set. */
    var callback: (() -> Unit)? = null

    var onClose: ((Any?, Any?) -> Unit)? = null
}
