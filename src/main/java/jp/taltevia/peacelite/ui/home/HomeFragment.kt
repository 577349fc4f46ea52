/*
 * Home page fragment. It wraps the inflated fragment_home view in TimerRowBinding and binds
 * StatusViewModel to it. Resume and stop are forwarded to the view model, and every call is
 * guarded so an exception cannot interrupt the fragment lifecycle.
 */
package jp.taltevia.peacelite.ui.home

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.home.StatusViewModel
import app.ui.binding.TimerRowBinding
import jp.taltevia.peacelite.R

/**
 * The home page (mainMenuButton): the next call time, the status and the way to the check page.
 * Each resume reloads the status and runs the first-start dialogs that are still unanswered.
 */
class HomeFragment : Fragment() {
    lateinit var binding: TimerRowBinding

    /**
     * viewModels() scopes the model to this fragment alone, so no other page shares it.
     */
    private val viewModel: StatusViewModel by viewModels()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the container adds the view itself.
        binding = TimerRowBinding(inflater.inflate(R.layout.fragment_home, container, false))
        binding.lifecycleOwner = this
        binding.mModel = viewModel
        // The binding is built from its constructor, so invalidateAll marks every expression dirty
        // and the first frame shows the model's values.
        binding.invalidateAll()
        return binding.root
    }

    override fun onResume() {
        super.onResume()

        try {
            viewModel.onResume()
        } catch (e: Exception) {
            Log.d("Debug", e.toString())
        }
    }

    override fun onStop() {
        super.onStop()

        // Exceptions from onStop are dropped without being logged.
        try {
            viewModel.onStop()
        } catch (e: Exception) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Each cleanup step has its own try, so a failing unbind still lets lifecycleOwner be
        // cleared.
        try {
            binding.unbind()
        } catch (e: Exception) {
        }

        try {
            binding.lifecycleOwner = null
        } catch (e: Exception) {
        }
    }
}
