package jp.taltevia.peacelite.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import jp.taltevia.peacelite.R

/**
 * The page shown after the safety check answer was sent; action_thanks_to_home leads back home.
 */
class ThanksFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the container adds the view itself.
        return inflater.inflate(R.layout.fragment_thanks, container, false)
    }
}
