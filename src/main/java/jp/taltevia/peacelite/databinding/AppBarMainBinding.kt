/*
 * bind inflates nothing. It only finds the toolbar inside the given root, which must contain a
 * view with id toolbar.
 */
package jp.taltevia.peacelite.databinding

import android.view.View
import androidx.appcompat.widget.Toolbar
import jp.taltevia.peacelite.R

/** The views of app_bar_main, included in activity_main: the toolbar above the nav host. */
class AppBarMainBinding private constructor(val root: View, val toolbar: Toolbar) {
    companion object {
        @JvmStatic
        fun bind(root: View): AppBarMainBinding = AppBarMainBinding(root, root.findViewById(R.id.toolbar))
    }
}
