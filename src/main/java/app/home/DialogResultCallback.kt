/*
 * Takes a dialog's true/false/null result in one of two modes fixed by the constructor. For the
 * alarm prompt it stores the result on a StatusViewModel and marks the prompt shown. For the
 * tutorial it marks it shown only on true and resumes a waiting coroutine.
 */
package app.home

import app.prefs.saveIntPreference
import jp.taltevia.peacelite.MyApplication
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class DialogResultCallback : (Boolean?)->Unit {
    /**
     * 0 when built with a StatusViewModel, 1 with a continuation; picks the branch in invoke and
     * the cast of target.
     */
    val kind: Int
    val application: MyApplication
    val target: Any

    constructor(viewModel: StatusViewModel,application: MyApplication) {
        this.kind = 0
        this.application = application
        this.target = viewModel
    }
    constructor(application: MyApplication,continuation: CancellableContinuation<Boolean?>){
        this.kind = 1
        this.application = application
        this.target = continuation
    }

    override fun invoke(b: Boolean?) {
        when (kind) {
            0 -> {
                (target as StatusViewModel).firstResume = b?:false
                // Marked shown for every answer, null included.
                saveIntPreference(1, application, "alarm_confirmhown")
            }
            else -> {
                // The continuation gets true only for true, and is resumed only while still
                // active.
                if (b==true){
                    saveIntPreference(1, application, "TutorialShown")
                }
                (target as CancellableContinuation<Boolean?>).let { if (it.isActive) it.resume(b==true) }
            }
        }
    }
}
