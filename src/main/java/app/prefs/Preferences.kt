/*
 * Reads and writes the app's small settings. Ints go through BindingAdapters; booleans and the
 * alarm time use one file, which is moved into device-protected storage on every access.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import util.BindingAdapters

/**
 * The app's flags and the saved alarm time, kept in the packageName + "_preferences" file in
 * device-protected storage, where BindingAdapters and the alarm scheduling keep them.
 */
private fun Context.appPreferences(): SharedPreferences {
    val name = packageName + "_preferences"
    val deviceContext = createDeviceProtectedStorageContext()
    // If the move reports failure, the file in credential-protected storage is used instead.
    val owner = if (deviceContext.moveSharedPreferencesFrom(this, name)) deviceContext else this
    return owner.getSharedPreferences(name, Context.MODE_PRIVATE)
}

/** The int flag under key ("TutorialShown", "gps_confirmhown"...), 0 when never written. */
fun Context.getActionBarPreference(key: String): Int = BindingAdapters.readInt(this, key)

fun saveIntPreference(value: Int, context: Context, key: String) = BindingAdapters.writeInt(value, context, key)

fun Context.getBooleanPreference(key: String, defaultValue: Boolean): Boolean =
    appPreferences().getBoolean(key, defaultValue)

fun Context.saveBooleanPreference(key: String, value: Boolean) {
    // apply updates memory at once and writes to disk in the background, without reporting errors.
    appPreferences().edit().putBoolean(key, value).apply()
}

/** The alarm time saved when it was scheduled ("next_alem_time", epoch ms), 0 when none. */
fun Context.getAlarmTime(): Long = appPreferences().getLong("next_alem_time", 0L)
