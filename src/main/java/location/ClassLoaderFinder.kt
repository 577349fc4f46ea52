/*
 * Process-wide holder; both fields start null, and each new registration or request overwrites the
 * value before it.
 */
package location

import androidx.activity.result.ActivityResultLauncher

/**
 * Holds the location permission launcher that MainActivity registers and the callback of the
 * latest location request, which the launcher's result is handed to.
 */
object ClassLoaderFinder {
    var launcher: ActivityResultLauncher<Any?>? = null
    var callback: ((Any?) -> Any?)? = null
}
