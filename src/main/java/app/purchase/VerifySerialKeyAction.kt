/*
 * Logs in with serialKey, which must not be null, and forceRefresh, then clears serialKey.
 */
package app.purchase

import app.startup.StartupTasks

class VerifySerialKeyAction(private val viewModel: StartupViewModel){
    suspend operator fun invoke() {
        StartupTasks.instance.login(viewModel.serialKey!!, viewModel.forceRefresh)
        viewModel.serialKey = null
    }
}
