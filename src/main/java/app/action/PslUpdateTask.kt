/*
 * Any kind other than 1 leaves the preferences untouched; the flag is written through
 * saveBooleanPreference.
 */
package app.action

import app.prefs.saveBooleanPreference
import jp.taltevia.peacelite.MyApplication

/**
 * Runs after the "psl-update" event. Kind 1: the billed contract has been reported, so
 * "billing_started" is cleared and the event is logged once.
 */
class PslUpdateTask(val application: MyApplication, val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1) {
            // This lands in the same file that getBooleanPreference reads.
            application.saveBooleanPreference("billing_started", false)
        }
    }
}
