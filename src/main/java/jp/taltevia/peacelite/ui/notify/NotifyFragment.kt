/*
 * Shows the notify screen: onCreateView inflates fragment_notify through data binding and gives
 * the binding this fragment as lifecycle owner along with its NotifyViewModel. The resume, stop
 * and detach callbacks are then forwarded to that view model. Every forwarded call and both
 * teardown steps run inside their own try block, so an exception there never stops the fragment's
 * lifecycle.
 */
package jp.taltevia.peacelite.ui.notify

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.ui.binding.RecyclerRefreshBinding
import jp.taltevia.peacelite.R
import app.model.NotifyViewModel

class NotifyFragment: Fragment()  {
    lateinit var binding: RecyclerRefreshBinding
    /**
     * Created lazily by viewModels() on first access and scoped to this fragment, so the same
     * instance is kept across configuration changes.
     */
    private val viewModel: NotifyViewModel by viewModels()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_notify, container, false)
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
            binding.unbind()
        } catch (e: java.lang.Exception) {
        }

        try {
            binding.lifecycleOwner = null
        } catch (e: java.lang.Exception) {
        }
    }

}
