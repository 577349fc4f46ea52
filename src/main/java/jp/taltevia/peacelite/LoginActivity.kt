/*
 * Builds the login screen: an edge-to-edge layout padded by the system bar insets, a black action
 * bar, and a navigation view bound to the nav controller. Up navigation goes through that
 * controller, and each resume installs an ExceptionHandlerWrapper as the default uncaught
 * exception handler.
 */
package jp.taltevia.peacelite

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.setupWithNavController
import app.action.ExceptionHandlerWrapper
import app.action.belowAppHandler
import com.google.android.material.navigation.NavigationView
import util.BindingAdapters

class LoginActivity : AppCompatActivity() {

    companion object {
        /**
         * MainActivity's intent routing starts from this value and navigates only when a real
         * destination id replaces it.
         */
        const val NO_ACTION: Int = 0
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = BindingAdapters.findNavController(this)
        return navController.navigateUp()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_login)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // With edge-to-edge on, content would otherwise draw under the status and navigation
            // bars. Padding the root by their insets keeps it clear of them, and returning the
            // insets unconsumed leaves them available to child views.
            v.updatePadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // supportActionBar is null when the theme has no action bar, so the color is set only when
        // one exists.
        val actionBar = this.supportActionBar;
        if (actionBar != null) {
            val color = ResourcesCompat.getColor(resources, R.color.black, null)
            val colorDrawable = ColorDrawable(color)
            actionBar.setBackgroundDrawable(colorDrawable)
        }
        val navView: NavigationView = findViewById(R.id.nav_view)
        val navController = BindingAdapters.findNavController(this)
        // These three destinations count as top level, so the action bar shows no Up arrow on
        // them. No drawer layout is passed, so no drawer icon appears there either.
        val appBarConfiguration = AppBarConfiguration(setOf(
            R.id.signupFragment, R.id.loginFragment, R.id.gettingstartFragment))
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration)
        navView.setupWithNavController(navController)
    }

    override fun onResume() {
        super.onResume()
        // The current default handler is passed into the wrapper. A handler a screen of the app
        // installed is replaced rather than wrapped, so wrappers don't nest from resume to resume.
        val oldHandler = Thread.getDefaultUncaughtExceptionHandler().belowAppHandler()
        Thread.setDefaultUncaughtExceptionHandler(ExceptionHandlerWrapper(oldHandler))
    }
}
