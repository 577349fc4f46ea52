/*
 * Binds its layout to a view model that belongs to this fragment alone, then passes resume, pause
 * and detach to it inside try blocks, so its exceptions are swallowed. Of these, only onResume
 * logs what it catches. When the view is destroyed, the binding is unbound and its owner cleared
 * in separate tries.
 */
package jp.taltevia.peacelite.ui.contract

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.viewmodel.AccountDeleteViewModel
import app.ui.binding.PageViewHolder as FragmentAccountDeleteBinding

class AccountDeleteFragment : Fragment() {
    private val viewModel: AccountDeleteViewModel by viewModels()

    lateinit var binding: FragmentAccountDeleteBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentAccountDeleteBinding.inflate(inflater, container, false)
        // The fragment, not its view, owns the bound LiveData, and onDestroyView resets the owner
        // to null.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        try {
            viewModel.onViewModelDetached()
        }catch (e: Exception){
            return
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        try {
            binding.unbind()
        }catch (e: Exception){}

        try {
            // This is cleared even when unbind above throws.
            binding.lifecycleOwner = null
        }catch (e: Exception){}
    }

    override fun onResume() {
        super.onResume()

        try {
            viewModel.onResume()
        }catch (e: Exception){
            Log.d("Debug", e.toString())
            return
        }
    }

    override fun onPause() {
        super.onPause()

        try {
            // Pause is sent as onStop.
            viewModel.onStop()
        }catch (e: Exception){
            return
        }
    }
}
