/*
 * Reads and writes strings in one private SharedPreferences file, opened from the application
 * context on each call.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import jp.taltevia.peacelite.MyApplication

/**
 * The app's private string store, file `<package>_secureprefs`: the security token ("login_info")
 * and the chosen ring tone ("selected_ring_tone").
 */
object LoginPrefs {

    private fun preferences(): SharedPreferences {
        val context = MyApplication.appContext()
        return context.getSharedPreferences(context.packageName + "_secureprefs", Context.MODE_PRIVATE)
    }

    /** The stored value, or null when none is stored. */
    operator fun get(key: String): String? = preferences().getString(key, null)

    fun getString(key: String): String? = get(key)

    fun putString(key: String, value: String?) {
        // apply returns before the write reaches disk, and the next read already sees the new
        // value; a null value removes the key.
        preferences().edit().putString(key, value).apply()
    }
}
