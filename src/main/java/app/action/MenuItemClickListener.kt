/*
 * Handles a tap on a drawer entry: it finds the hosting activity from the navigation view's
 * context, navigates to the entry's destination and closes the drawer. The options keep a single
 * copy of the destination on top and pop everything above the start destination, which stays.
 */
package app.action

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavOptions
import com.google.android.material.navigation.NavigationView
import util.BindingAdapters

/**
 * A menu button in the drawer: opens the top-level destination menuId and closes the drawer.
 * As NavigationUI does for menu items, the back stack is cut back to the start destination and an
 * open destination is not opened twice.
 */
class MenuItemClickListener(val navigationView: NavigationView, val menuId: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Material views may wrap the activity in a themed context.
        val activity = generateSequence(navigationView.context) { (it as? ContextWrapper)?.baseContext }
            .filterIsInstance<Activity>().first()
        val navController = BindingAdapters.findNavController(activity)
        val options = NavOptions.Builder()
            .setLaunchSingleTop(true)
            .setPopUpTo(navController.graph.startDestinationId, false)
            .build()
        navController.navigate(menuId, null, options)
        (navigationView.parent as? DrawerLayout)?.closeDrawer(navigationView)
    }
}
