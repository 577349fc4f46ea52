/*
 * Handles the toolbar menu for two fragments, chosen by kind: 0 for a QuizeResultFragment, any
 * other kind for a ThanksFragment. No menu items are added here. Any selected item, whatever its
 * id, goes back to home through the fragment's view model and is consumed.
 */
package app.home

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import jp.taltevia.peacelite.ui.home.QuizeResultFragment
import jp.taltevia.peacelite.ui.home.ThanksFragment

class ToolbarMenuListener(val kind: Int,val fragment: Fragment) :MenuProvider {
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        when (kind) {
            0 -> {
            }
            else -> {
            }
        }

    }

    /**
     * @return true to consume this MenuItem
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (kind) {
            0 -> {
                // Every item returns to home
                menuItem.getItemId()
                (fragment as QuizeResultFragment).viewModel.backToHome()
                // Returning true marks the item as handled, so it is not passed on to other
                // handlers.
                return true
            }
            else -> {
                // Every item returns to home
                menuItem.getItemId()
                (fragment as ThanksFragment).viewModel.navigateToHome()
                return true
            }
        }
    }
}
