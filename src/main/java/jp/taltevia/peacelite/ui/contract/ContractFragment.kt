/*
 * Shows its layout bound to a view model created for this fragment only; ContractViewModel and
 * FragmentContractBinding are import aliases. Each lifecycle call is forwarded to the view model
 * inside a try block, which keeps any exception from leaving the callback. When the view is
 * destroyed, the binding is unbound and its lifecycle owner released.
 */
package jp.taltevia.peacelite.ui.contract

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.viewmodel.ConfirmModel as ContractViewModel
import app.ui.binding.TitleButtonsBinding as FragmentContractBinding

class ContractFragment : Fragment() {
    private val viewModel: ContractViewModel by viewModels()

    lateinit var binding: FragmentContractBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentContractBinding.inflate(inflater, container, false)
        // LiveData observers last as long as the fragment, until onDestroyView clears this owner.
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
            // A separate try block means a failing unbind does not stop this reset.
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
            // Pausing the fragment reaches the view model as onStop.
            viewModel.onStop()
        }catch (e: Exception){
            return
        }
    }
}
