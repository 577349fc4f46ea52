/*
 * Hosts the urgent screen in the same way as the notify screen, but binds fragment_urgent through
 * ListBinding to an UrgentDataViewModel. Each lifecycle callback calls its superclass first and
 * then the matching view model method, and only a failure in onResume is logged.
 */
package jp.taltevia.peacelite.ui.urgent

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.ui.binding.ListBinding
import jp.taltevia.peacelite.R
import urgent.data.UrgentDataViewModel as UrgentViewModel

class UrgentFragment: Fragment()  {
    /**
     * Assigned in onCreateView and read again in onDestroyView; being lateinit, any read before
     * the first assignment throws.
     */
    lateinit var binding: ListBinding
    private val viewModel: UrgentViewModel by viewModels()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_urgent, container, false)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        return binding.root
    }

    override fun onResume()  {
        super.onResume()

        try {
            viewModel.onResume()
        } catch (e: Exception) {
            Log.d("Debug", e.toString())
        }
    }

    override fun onStop()  {
        super.onStop()

        try {
            viewModel.onStop()
        } catch (e: Exception) {
        }
    }

    override fun onDetach()  {
        super.onDetach()

        try {
            viewModel.onViewModelDetached()
        } catch (e: Exception) {
        }
    }

    override fun onDestroyView()  {
        super.onDestroyView()

        try {
            // The binding is unbound first and its lifecycle owner is cleared afterwards, each in
            // a separate try so a failure in one still lets the other run.
            binding.unbind()
        } catch (e: java.lang.Exception) {
        }

        try {
            binding.lifecycleOwner = null
        } catch (e: java.lang.Exception) {
        }
    }
}
