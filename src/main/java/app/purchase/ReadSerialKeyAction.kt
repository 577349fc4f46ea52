/*
 * Logs in using serialKeyData's value, which must not be null.
 */
package app.purchase

import app.startup.StartupTasks

class ReadSerialKeyAction(private val viewModel: StartupViewModel){
    suspend operator fun invoke() {
        StartupTasks.instance.login(viewModel.serialKeyData.value!!, false)
    }
}
