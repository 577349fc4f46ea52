/*
 * Only kind 8 with a time writes callTime; any other kind, or a cancelled dialog, leaves it
 * unchanged.
 */
package app.alarm

import app.home.SetupViewModel
import java.time.LocalTime

/**
 * The answer of the time dialog ("ShowTimeDialog"). Kind 8: the setup wizard's call time. A null
 * time (the dialog was cancelled) changes nothing.
 */
class TimeDialogCallback(val kind: Int, val viewModel: SetupViewModel) : (LocalTime?) -> Unit {
    override fun invoke(time: LocalTime?) {
        if (kind == 8 && time != null) {
            viewModel.callTime.value = time
        }
    }
}
