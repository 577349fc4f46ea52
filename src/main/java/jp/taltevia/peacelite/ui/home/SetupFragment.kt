/*
 * Inflates the setup layout, binds it to a SetupViewModel scoped to this fragment, and forwards
 * the fragment's resume and stop to the view model. The binding and its lifecycle owner are
 * cleared when the view is destroyed. An exception from the view model's onResume is logged at
 * debug level; those from onStop and from unbinding are dropped.
 */
package jp.taltevia.peacelite.ui.home

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.home.SetupViewModel
import app.ui.binding.RingtoneSettingsBinding
import jp.taltevia.peacelite.R

/**
 * The setup wizard (setupFragment): nickname, call time, SMS phone and ringtone, then POST setup.
 */
class SetupFragment : Fragment() {
    /**
     * Public and lateinit: it is set in onCreateView, so touching it before the view exists
     * throws.
     */
    lateinit var binding: RingtoneSettingsBinding

    private val viewModel: SetupViewModel by viewModels()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the container adds the view itself.
        binding = RingtoneSettingsBinding(inflater.inflate(R.layout.fragment_setup, container, false))
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        // Marks every bound expression dirty, so the views are filled from the view model on the
        // next binding pass instead of waiting for a change.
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

        try {
            viewModel.onStop()
        } catch (e: Exception) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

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
