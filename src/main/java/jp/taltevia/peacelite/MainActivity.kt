/*
 * Hosts drawer-based navigation in which six menu destinations are top level, and pressing Up on
 * one of them opens the drawer. onCreate registers every activity result launcher: the two contact
 * pickers, the notification prompt on Android 13 and later, and, for one stored state, the
 * location permission launcher. It also picks a location path from a stored counter. onResume
 * installs a CrashHandler and turns an "Action" extra on the intent into navigation to one of the
 * menu destinations.
 */
package jp.taltevia.peacelite

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Button
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.setupWithNavController
import app.action.AppHolder
import app.action.BackHandler
import app.action.ContactPickerCallback
import app.action.CrashHandler
import app.action.belowAppHandler
import app.action.MenuItemClickListener
import app.action.PermissionResultCallback
import app.action.ResultContract
import com.google.android.material.navigation.NavigationView
import jp.taltevia.peacelite.databinding.ActivityMainBinding
import location.ClassLoaderFinder
import services.LocationHelper
import util.BindingAdapters

class MainActivity : AppCompatActivity() {

    /**
     * This is set in onCreate and read by onSupportNavigateUp; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appBarConfiguration: AppBarConfiguration

    lateinit var binding: ActivityMainBinding

    /**
     * Both are registered in onCreate, one with ResultContract(1) and one with ResultContract(0).
     * Each result goes to a new ContactPickerCallback built with the same number.
     */
    lateinit var phonePickerLauncher: ActivityResultLauncher<Any?>
    lateinit var mailPickerLauncher: ActivityResultLauncher<Any?>

    var intentHandled: Boolean = false

    var onMailPicked: ((Any?, Any?) -> Unit)? = null
    var onPhonePicked: ((Any?, Any?) -> Unit)? = null

    companion object {

        /**
         * Each of these buttons in the navigation view gets a MenuItemClickListener. onCreate
         * lists the same ids again as top-level destinations, so the two lists must change
         * together.
         */
        val MENU_BUTTON_IDS: Array<Int> = arrayOf(
            R.id.mainMenuButton,
            R.id.priceMenuButton,
            R.id.configMenuButton,
            R.id.messageMenuButton,
            R.id.aboutMenuButton,
            R.id.questionMenuButton
        )
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = BindingAdapters.findNavController(this)
        var successNavigatedUp = false
        val topLevelDrawerLayout = appBarConfiguration.openableLayout
        val currentDestination = navController.currentDestination
        // Away from a top-level destination, or with no drawer or current destination, Up pops the
        // nav graph. If nothing is popped, the fallback listener is asked, and a null listener
        // counts as not handled.
        if (topLevelDrawerLayout == null || currentDestination == null || !appBarConfiguration.isTopLevelDestination(currentDestination) ) {
            if (!navController.navigateUp()) {
                successNavigatedUp = appBarConfiguration.fallbackOnNavigateUpListener?.onNavigateUp() ?: false
            } else {
                successNavigatedUp = true
            }
        } else {
            // The cast holds because onCreate passes the binding's DrawerLayout as the openable
            // layout.
            val drawerLayout = topLevelDrawerLayout as DrawerLayout
            // Throws IllegalArgumentException when no drawer has the start gravity
            drawerLayout.openDrawer(GravityCompat.START);
            successNavigatedUp = true;
        }
        // The framework default runs only when neither the nav controller, the fallback nor the
        // drawer handled Up.
        if (successNavigatedUp) {
            return true;
        } else {
            return super.onSupportNavigateUp();        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = ActivityMainBinding.inflate(this.getLayoutInflater())
        setContentView(this.binding.root)
        setSupportActionBar(binding.appBarMain.toolbar)
        var drawerLayout: DrawerLayout = this.binding.drawerLayout
        var navigationView: NavigationView = this.binding.navView
        val navController = BindingAdapters.findNavController(this)
        appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.mainMenuButton, R.id.priceMenuButton, R.id.configMenuButton,
                R.id.messageMenuButton, R.id.aboutMenuButton, R.id.questionMenuButton
            ), drawerLayout
        )
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration)
        navigationView.setupWithNavController(navController)
        for (menu_id in MENU_BUTTON_IDS) {
            var button = navigationView.findViewById<Button>(menu_id);
            if (button != null) {
                button.setOnClickListener(MenuItemClickListener(navigationView, menu_id))
            }
        }

        // The Activity Result API requires registration before the activity starts. That is why
        // every launcher here is created in onCreate instead of at first launch.
        phonePickerLauncher = registerForActivityResult(
            ResultContract(1)
        ) { res ->
            ContactPickerCallback(this, 1).onActivityResult(res)

        }
        mailPickerLauncher = registerForActivityResult(
            ResultContract(0)
        ) { res ->
            ContactPickerCallback(this, 0).onActivityResult(res)
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions are never
        // prompted here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val app = AppHolder.getApp()
            // The result is ignored; the prompt's outcome only shows in later checkSelfPermission
            // calls.
            val notifyPermissionLauncher = registerForActivityResult(
                ResultContract(4)
            ) { }
            val hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED
            if (!hasPermission) {
                // "notify_confirmhown" counts prompts shown, and a rationale state forces the
                // count to 1. For example, a stored 0 launches and stores 1, the next create
                // launches and stores 2, and after that only a rationale state launches again,
                // storing 2 once more.
                var confirmCount = BindingAdapters.readInt(app, "notify_confirmhown")
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    confirmCount = 1
                }
                if (confirmCount <= 1) {
                    notifyPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    BindingAdapters.writeInt(confirmCount + 1, app, "notify_confirmhown")
                }
            }
        }

        val app = AppHolder.getApp()
        // "gps_confirmhown" picks the path. -1 looks for a permission already granted, 0 registers
        // the permission launcher, and 1 starts location directly; any other value does nothing
        // here.
        val confirmCount = BindingAdapters.readInt(app, "gps_confirmhown")
        if (confirmCount == -1) {
            val application = AppHolder.getApp()
            var hasAnyLocationPermission: Boolean
            // ACCESS_BACKGROUND_LOCATION exists only from API 29, so older versions check just
            // fine and coarse. Any single grant is enough.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                hasAnyLocationPermission = (ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED)
                hasAnyLocationPermission = hasAnyLocationPermission ||
                        (ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED)
                hasAnyLocationPermission = hasAnyLocationPermission ||
                        (ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED)
            } else {
                hasAnyLocationPermission = (ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED)
                hasAnyLocationPermission = hasAnyLocationPermission ||
                        (ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED)
            }
            // A grant stores 1, so later creates take the direct branch. With no grant the value
            // stays -1 and the check repeats next time.
            if (hasAnyLocationPermission) {
                BindingAdapters.writeInt(1, app, "gps_confirmhown")
                LocationHelper.checkSettings(this)
                LocationHelper.startUpdates(this)
            }
        } else if (confirmCount == 0) {
            // The launcher is kept in ClassLoaderFinder.launcher, not in a field of this activity.
            // Each result goes to a new PermissionResultCallback(0), built with a lambda that
            // forwards to ClassLoaderFinder.callback and does nothing while that callback is null.
            ClassLoaderFinder.launcher = registerForActivityResult(
                ResultContract(3)
            ) { PermissionResultCallback(0) { ClassLoaderFinder.callback?.invoke(it) }.onActivityResult(it) }
        } else if (confirmCount == 1) {
            // 1 is what the -1 branch stores on finding a grant, so settings are checked and
            // updates start without a prompt.
            LocationHelper.checkSettings(this)
            LocationHelper.startUpdates(this)
        }

        // Back presses are offered to BackHandler through the activity's dispatcher.
        onBackPressedDispatcher.addCallback(BackHandler(this, 0))
    }

    override fun onResume() {
        super.onResume()
        // fragmentId stays NO_ACTION (0) unless the intent carries a recognized Action.
        var fragmentId = LoginActivity.NO_ACTION
        this.intentHandled = false

        val oldHandler = Thread.getDefaultUncaughtExceptionHandler().belowAppHandler()
        // As in LoginActivity, each resume wraps the handler installed under the app's own.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this, oldHandler, 0))

        if (intent != null) {
            val action = intent.getStringExtra("Action")
            // A missing or unknown Action matches no branch, so no navigation follows.
            // "PriceChange" and "Question" both lead to mainMenuButton.
            when (action) {
                "PriceChange" -> {
                    fragmentId = R.id.mainMenuButton
                }
                "Question" -> {
                    fragmentId = R.id.mainMenuButton
                }
                "About" -> {
                    fragmentId = R.id.aboutMenuButton
                }
                "Config" -> {
                    fragmentId = R.id.configMenuButton
                }
                "Message" -> {
                    fragmentId = R.id.messageMenuButton
                }
            }
        }
        // Resource ids are positive, so a value above 0 separates a real destination from
        // NO_ACTION. The intent's extras become the destination arguments. The Action is taken
        // off the intent once followed, so a later resume doesn't open its page again.
        if (fragmentId > 0) {
            val navController = BindingAdapters.findNavController(this)
            val bundle = intent.getExtras()
            navController.navigate(fragmentId, bundle, null)
            intent.removeExtra("Action")
        }
    }
}
