/*
 * Shows the reply to the safety check answer by binding the layout to the NotifyViewModel kept by
 * the notify navigation graph, so values set while the check was answered are still present. The
 * binding comes from DataBindingUtil and is torn down directly in onDestroyView.
 */
package jp.taltevia.peacelite.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.navGraphViewModels
import app.home.NotifyViewModel
import app.ui.binding.ShowPageBinding
import jp.taltevia.peacelite.R

/**
 * The page shown after the safety check answer was sent: the server's reply from the check's view
 * model; action_thanks_to_home leads back home.
 */
class ThanksFragment : Fragment() {

    /**
     * Scoped to R.id.notify_navigation, so it lives as long as that graph's entry is on the back
     * stack.
     */
    val viewModel: NotifyViewModel by navGraphViewModels(R.id.notify_navigation)

    lateinit var binding: ShowPageBinding

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the container adds the view itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_thanks, container, false)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unbinding and clearing the owner stop the binding from holding the destroyed view and
        // this fragment.
        binding.unbind()
        binding.lifecycleOwner = null
    }
}
