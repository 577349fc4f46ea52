/*
 * Gives activities their navigation controller, and stores int flags in a preferences file in
 * device-protected storage, which can be read before the user first unlocks the device.
 */
package util

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import jp.taltevia.peacelite.R

/**
 * Helpers the activities share: the NavController of the activity's nav host and the app's int
 * preferences (flags such as "gps_confirmhown"), which read 0 when never written.
 */
object BindingAdapters {

    /**
     * The controller of the activity's R.id.nav_host_fragment. It is taken from the fragment,
     * so it is found in onCreate too. Throws when the activity has no nav host.
     */
    @JvmStatic
    fun findNavController(activity: Activity): NavController {
        // Throws when the activity is not a FragmentActivity, or when no NavHostFragment is found
        // under R.id.nav_host_fragment.
        val host = (activity as FragmentActivity).supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.navController
    }

    /** The int stored under key, or 0 when none is stored. */
    @JvmStatic
    fun readInt(context: Context, key: String): Int = preferences(context).getInt(key, 0)

    @JvmStatic
    fun writeInt(value: Int, context: Context, key: String) {
        // apply returns before the write reaches disk.
        preferences(context).edit().putInt(key, value).apply()
    }

    /**
     * The packageName + "_preferences" file in device-protected storage, as the alarm settings
     * keep it. If the move fails, the ordinary file is used.
     */
    private fun preferences(context: Context): SharedPreferences {
        val name = context.packageName + "_preferences"
        val deviceContext = context.createDeviceProtectedStorageContext()
        // moveSharedPreferencesFrom also returns true when there is nothing to move, so the
        // device-protected file is used unless the move itself fails.
        val owner = if (deviceContext.moveSharedPreferencesFrom(context, name)) deviceContext else context
        return owner.getSharedPreferences(name, Context.MODE_PRIVATE)
    }
}
