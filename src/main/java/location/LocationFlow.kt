/*
 * Checks whether either location permission is now granted. Only when one is and the application
 * has a current activity does it record the flag and start location updates from that activity.
 */
package location

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import jp.taltevia.peacelite.MyApplication
import services.LocationHelper
import util.BindingAdapters

/**
 * The end of a location permission request ("ConfirmGps"). Once a location permission is held it
 * is stored as answered (gps_confirmhown 1, so later starts resume the updates) and the location
 * updates start; otherwise nothing changes.
 */
object LocationFlow {
    fun finish(application: MyApplication) {
        val granted = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(application, it) == PackageManager.PERMISSION_GRANTED }
        // Updates are started from an activity, so with no current activity the flag is not
        // written either.
        val activity = application.currentActivity
        if (granted && activity != null) {
            BindingAdapters.writeInt(1, application, "gps_confirmhown")
            LocationHelper.startUpdates(activity)
        }
    }
}
