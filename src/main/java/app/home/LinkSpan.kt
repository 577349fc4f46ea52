/*
 * Turns a click on a text span into an action dispatched through Analytics. Kind 0 shows
 * tourokuFragment from a QuizeInfoFragment; any other kind opens a fixed URL from a
 * QuizeResultFragment.
 */
package app.home

import android.text.style.ClickableSpan
import android.view.View
import androidx.fragment.app.Fragment
import app.network.Analytics
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.ui.home.QuizeInfoFragment
import jp.taltevia.peacelite.ui.home.QuizeResultFragment

class LinkSpan(val kind: Int, val fragment: Fragment) : ClickableSpan()  {
    override fun onClick(widget: View) {
        when (kind) {
            0 -> {
                // The fragment must match the kind, or the cast throws.
                Analytics.dispatch((fragment as QuizeInfoFragment).viewModel, "ShowPage", R.id.tourokuFragment)
            }
            else -> {
                Analytics.dispatch((fragment as QuizeResultFragment).viewModel, "OpenUrl", "https://youtu.be/SMsPOW2gqX4")
            }
        }
    }
}
