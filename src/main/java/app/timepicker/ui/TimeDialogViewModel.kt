/*
 * Kept in the activity's store, the time and callback outlive a recreation of the dialog itself.
 */
package app.timepicker.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.time.LocalTime

/**
 * The time dialog's state, kept in the activity's store: the time shown and the callback that gets
 * the chosen time when the dialog closes, or null when it was cancelled.
 */
class TimeDialogViewModel : ViewModel() {
    /**
     * Empty until a time is set.
     */
    val time = MutableLiveData<LocalTime>()

    var onTimeSelected: ((LocalTime?) -> Unit)? = null
}
