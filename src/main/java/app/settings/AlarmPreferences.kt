/*
 * Reads the ring duration the user picked. The file is opened anew and moved on each call, as the
 * other preference helpers do it.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences

/**
 * The ring duration the user chose, in minutes, kept under "selected_alerm_time" in the
 * packageName + "_preferences" file in device-protected storage, so the alarm can read it before
 * the first unlock.
 */
object AlarmPreferences {

    /**
     * The preferences file, moved into device-protected storage first. If the move fails, the
     * credential-protected file is used.
     */
    fun getPreferences(context: Context): SharedPreferences {
        val name = context.packageName + "_preferences"
        val deviceContext = context.createDeviceProtectedStorageContext()
        return if (deviceContext.moveSharedPreferencesFrom(context, name)) {
            deviceContext.getSharedPreferences(name, Context.MODE_PRIVATE)
        } else {
            context.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
    }

    /** The chosen minutes, or null when none is stored. */
    fun getSelectedAlarmTime(context: Context): Int? {
        val preferences = getPreferences(context)
        // contains tells a stored 0 from no choice: a stored 0 returns 0, and a missing key
        // returns null, never the default 0.
        return if (preferences.contains("selected_alerm_time")) preferences.getInt("selected_alerm_time", 0) else null
    }
}
