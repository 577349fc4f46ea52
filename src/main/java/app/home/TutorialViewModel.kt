/*
 * Steps through the tutorial images: each advance slides to the next image and logs that step's
 * analytics event once. Any advance past step 3 marks the tutorial completed, calls onFinished and
 * dismisses the dialog held by AppHolder. back reverses one slide. The logged flags stop steps
 * that are revisited after back from logging again.
 */
package app.home

import android.util.Log
import app.action.AppHolder
import app.action.slideInOut
import app.action.slideOutIn
import app.analytics.AnalyticsLogger
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.models.ViewModel

class TutorialViewModel : ViewModel() {
    var completed = false
    var stepCount = 0
    var resumeLogged = false
    var page2Logged = false
    var page3Logged = false
    var page4Logged = false

    var onFinished: (() -> Unit)? = null

    fun advance() {
        // Ignores calls made while busy. showStep runs synchronously, so the flag is already
        // cleared when advance returns.
        if (getIsBusy().value == true) {
            return
        }

        getIsBusy().value = true

        try {
            showStep()
        } catch (e: Exception) {
            Log.d("DEBUG", e.toString())
        } finally {
            getIsBusy().value = false
        }
    }

    fun showStep() {
        // Incremented before the when, so the first advance is step 1. From step 4 on, every
        // further call takes the finish branch again.
        stepCount++
        when (stepCount) {
            1 -> {
                if (!page2Logged) {
                    AnalyticsLogger.logEvent("psl-tutorial2", null)
                    page2Logged = true
                }
                slideInOut(R.drawable.tutorial2, R.drawable.tutorial3, this)
            }
            2 -> {
                if (!page3Logged) {
                    AnalyticsLogger.logEvent("psl-tutorial3", null)
                    page3Logged = true
                }
                slideInOut(R.drawable.tutorial3, R.drawable.tutorial4, this)
            }
            3 -> {
                if (!page4Logged) {
                    AnalyticsLogger.logEvent("psl-tutorial4", null)
                    page4Logged = true
                }
                slideInOut(R.drawable.tutorial4, R.drawable.tutorial5, this)
            }
            else -> {
                completed = true
                onFinished?.invoke()
                AppHolder.dialog?.let {
                    try {
                        // Cleared before dismiss so the reference is dropped even if dismiss
                        // throws.
                        AppHolder.dialog = null
                        it.dismiss()
                    } catch (e: Exception) {
                        Log.d("DEBUG", e.toString())
                    }
                }
            }
        }
    }

    /** Slides back to the page before; on the first page nothing happens. */
    fun back() {
        when (stepCount) {
            1 -> slideOutIn(R.drawable.tutorial3, R.drawable.tutorial2, this)
            2 -> slideOutIn(R.drawable.tutorial4, R.drawable.tutorial3, this)
            3 -> slideOutIn(R.drawable.tutorial5, R.drawable.tutorial4, this)
            else -> return
        }
        // Reached only after a slide, so at step 0 or past 3 the count is left unchanged.
        stepCount--
    }

    override fun onResume() {
        super.onResume()
        // Logged once per view model, so resuming the dialog again does not repeat the first-page
        // event.
        if (!resumeLogged) {
            AnalyticsLogger.logEvent("psl-tutorial1", null)
            resumeLogged = true
        }
    }
}
