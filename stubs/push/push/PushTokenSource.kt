/*
 * Stand-in for the push token of firebase-messaging (FirebaseMessaging.getInstance().token): the
 * served library hands a token only after Google's servers have registered the app, which can't
 * be had here. Gives one random token per installation, kept in the app's preferences.
 */
package push

import android.content.Context
import java.util.UUID

object PushTokenSource {

    /** The push token of this installation, made on first use. */
    fun token(context: Context): String {
        val preferences = context.getSharedPreferences("push_token", Context.MODE_PRIVATE)
        // Answers at once, where FirebaseMessaging's token arrives later through a Task.
        return preferences.getString("token", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("token", it).apply() }
    }
}
