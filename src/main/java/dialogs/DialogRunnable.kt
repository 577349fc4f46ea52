/*
 * Wraps one NavController.navigate call in a Runnable for posting. run never reads kind, and an
 * arguments value that is not a Bundle fails the cast.
 */
package dialogs

import android.os.Bundle
import androidx.navigation.NavController

/**
 * Navigates to destinationId with arguments (a Bundle or null) when run on the UI thread. kind 3
 * is the only kind sent.
 */
class DialogRunnable(
    val navController: NavController,
    val destinationId: Int,
    val arguments: Any?,
    val kind: Int
) : Runnable {
    override fun run() {
        navController.navigate(destinationId, arguments as Bundle?)
    }
}
