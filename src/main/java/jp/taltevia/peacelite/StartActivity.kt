/*
 * Launcher activity: onCreate shows activity_start and runs startCoroutine in lifecycleScope,
 * which cancels it if the screen is destroyed first. handleDeepLink and awaitFcmToken are public
 * entry points for other code.
 */
package jp.taltevia.peacelite

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.action.startCoroutine
import kotlinx.coroutines.launch
import push.PushTokenSource

/** The launcher: checks the server and the saved login, then opens the login or main screen. */
class StartActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        lifecycleScope.launch { startCoroutine(this@StartActivity) }
    }

    /**
     * Opens the login screen with this start's extras and the deep link's query values (inviteid,
     * inv, loginid), and closes the start screen.
     */
    fun handleDeepLink() {
        val login = Intent(this, LoginActivity::class.java)
        // Extras are copied first, so a query parameter with the same name overrides the extra. A
        // name repeated in the query keeps only its first value.
        intent.extras?.let { login.putExtras(it) }
        intent.data?.let { link ->
            for (name in link.queryParameterNames) login.putExtra(name, link.getQueryParameter(name))
        }
        startActivity(login)
        // finish takes the start screen off the back stack.
        finish()
    }

    /** The push token sent with the login; kept in MyApplication.appMessageID. */
    suspend fun awaitFcmToken(): String {
        // This reads the token again and replaces the value stored in MyApplication.onCreate.
        MyApplication.appMessageID = PushTokenSource.token(this)
        return MyApplication.appMessageID
    }
}
