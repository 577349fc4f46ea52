/*
 * View binding for activity_main. inflate loads the layout and looks up the app bar include and
 * the navigation view. root and drawerLayout are the same DrawerLayout object.
 */
package jp.taltevia.peacelite.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import jp.taltevia.peacelite.R

/** The views of activity_main: the drawer (root), the app bar part and the navigation view. */
class ActivityMainBinding private constructor(
    val root: DrawerLayout,
    val appBarMain: AppBarMainBinding,
    val drawerLayout: DrawerLayout,
    val navView: NavigationView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityMainBinding {
            // The layout is inflated with attachToRoot false and added afterwards, so the result
            // is always the DrawerLayout itself. Attaching inside inflate would return the parent
            // instead.
            val root = inflater.inflate(R.layout.activity_main, parent, false) as DrawerLayout
            // If attachToParent is true but parent is null, nothing is added.
            if (attachToParent) parent?.addView(root)
            return ActivityMainBinding(
                root,
                AppBarMainBinding.bind(root.findViewById(R.id.app_bar_main)),
                root,
                root.findViewById(R.id.nav_view)
            )
        }
    }
}
