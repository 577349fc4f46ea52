/*
 * Check page fragment. onCreateView inflates fragment_check, binds the graph-scoped view model and
 * stores the NotifyID argument in it before returning the view. onResume forwards to the view
 * model. onDestroyView unbinds and drops the lifecycle owner.
 */
package jp.taltevia.peacelite.ui.home

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.navGraphViewModels
import app.home.NotifyViewModel
import app.ui.binding.TimestampBinding
import jp.taltevia.peacelite.R

/**
 * The safety check page (checkFragment in notify_navigation), opened with the "NotifyID" argument.
 * Its view model is shared with the thanks page through the nested graph.
 */
class CheckFragment : Fragment() {

    /**
     * The view model is scoped to the notify_navigation back stack entry. It lives as long as that
     * graph stays on the back stack, and this lookup fails if the graph is not on it.
     */
    private val viewModel: NotifyViewModel by navGraphViewModels(R.id.notify_navigation)

    lateinit var binding: TimestampBinding

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the container adds the view itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_check, container, false)
        // A lifecycle owner is needed for LiveData expressions in the layout to update the views.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        // Bundle.getLong returns 0 for a missing key, so the Elvis operator only covers a null
        // arguments bundle. Either way notifyId becomes 0.
        viewModel.notifyId = arguments?.getLong("NotifyID") ?: 0L
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        try {
            // Stops the ringing and loads the check.
            viewModel.onResume()
        } catch (e: Exception) {
            // Errors are only logged, so a failing resume still leaves the page on screen.
            Log.d("Debug", e.toString())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding.unbind()
        binding.lifecycleOwner = null
    }
}
