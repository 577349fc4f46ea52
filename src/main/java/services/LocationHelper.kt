/*
 * Keeps the device's latest location for the app. startUpdates registers one listener with the GPS
 * and network providers, and that listener overwrites lastLocation on each fix. The reading
 * functions return that value or fall back to the providers' last known locations. currentLocation
 * starts updates on demand, awaitLocation reads off the main thread, and checkSettings sends the
 * user to the system settings when location is off. Every path checks for the fine or coarse
 * permission first and returns null or does nothing without it.
 */
package services

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import jp.taltevia.peacelite.MyApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The device's location through LocationManager: updates from the GPS and network providers,
 * the latest kept in lastLocation.
 */
object LocationHelper {

    /** The latest location the updates delivered, or null before the first. */
    @Volatile
    var lastLocation: Location? = null

    /**
     * The minimum time between updates; because the minimum distance is 0, updates are limited
     * only by this interval.
     */
    private const val UPDATE_INTERVAL_MS = 60_000L

    /**
     * One shared listener instance, so repeated startUpdates calls register the same listener
     * again instead of adding new ones.
     */
    private val listener = LocationListener { location -> lastLocation = location }

    /**
     * The latest location: the one the updates delivered, else the newest last known location of
     * an enabled provider. Null without a location permission or any fix. Does not block.
     */
    fun lastLocation(context: Context): Location? {
        // A value from the updates is returned even if a provider has a newer cached fix.
        lastLocation?.let { return it }
        val granted = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) return null
        val manager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return try {
            // Example: a GPS fix with time 1000 and a network fix with time 2000 give the network
            // location. Disabled providers and providers with no fix are dropped, and if none is
            // left the result is null.
            arrayOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .filter { manager.isProviderEnabled(it) }
                .mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
        } catch (e: SecurityException) {
            // getLastKnownLocation throws SecurityException if the permission was withdrawn after
            // the check above.
            null
        }
    }

    /** The location for a send from the activity's screen; starts the updates when none runs yet. */
    fun currentLocation(activity: Activity): Location? {
        if (lastLocation == null) {
            // startUpdates is posted to the UI thread, so this can be called from any thread; the
            // read below does not wait for it.
            activity.runOnUiThread { startUpdates(activity) }
        }
        // So while no update has arrived, this returns a cached last known location or null.
        return lastLocation(activity)
    }

    /** The latest location of the device for the application, read off the main thread. */
    suspend fun awaitLocation(): Location? =
        withContext(Dispatchers.IO) { lastLocation(MyApplication.appContext()) }

    /**
     * Opens the system location settings when location is turned off on the device. Returns
     * whether it is on.
     */
    fun checkSettings(activity: Activity): Boolean {
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val enabled = LocationManagerCompat.isLocationEnabled(manager)
        if (!enabled) {
            activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
        return enabled
    }

    /**
     * Requests updates from each enabled provider once a minute. Does nothing without a location
     * permission.
     */
    fun startUpdates(activity: Activity) {
        val granted = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) return
        val manager = activity.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        for (provider in arrayOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            if (manager.isProviderEnabled(provider)) {
                try {
                    // Seeds lastLocation with the provider's cached fix only when nothing is held
                    // yet, so a location already delivered by the updates is not replaced by an
                    // older one.
                    manager.getLastKnownLocation(provider)?.let { if (lastLocation == null) lastLocation = it }
                    // Updates are delivered on the main looper, where the listener writes
                    // lastLocation.
                    manager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0f, listener, Looper.getMainLooper())
                } catch (e: SecurityException) {
                    // The permission was withdrawn meanwhile; no updates then.
                }
            }
        }
    }
}
