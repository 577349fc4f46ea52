/*
 * Inflates fragment_quize_rank, wraps the view in a PickerPageBinding, and gives it a
 * ChoiceViewModel scoped to this fragment, plus the fragment as lifecycle owner. The view model is
 * called in order onResume, onStop and onViewModelDetached over the fragment's life. The binding
 * is unbound when the view is destroyed, and exceptions from any of these steps are caught.
 */
package jp.taltevia.peacelite.ui.config

import app.ui.binding.PickerPageBinding

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import app.alarm.ChoiceViewModel

import androidx.databinding.DataBindingUtil

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import jp.taltevia.peacelite.R

/**
 * Tab showing fragment_quize_rank, bound to ChoiceViewModel. Each lifecycle hook forwards to the view model.
 */
class QuizeRankFragment : Fragment() {

    private lateinit var binding: PickerPageBinding

    /**
     * Created lazily on first access in onCreateView and kept in the fragment's ViewModelStore, so
     * it outlives a recreated view.
     */
    private val viewModel by viewModels<ChoiceViewModel>()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The binding is constructed from the inflated view rather than through DataBindingUtil,
        // and false lets the fragment manager attach the view.
        binding = PickerPageBinding(inflater.inflate(
                R.layout.fragment_quize_rank,
                container,
                false))

        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        try{
            viewModel.onResume()
        } catch (e: Exception) {
            Log.d("Debug", e.toString())
        }
    }

    override fun onStop() {
        super.onStop()
        try{
            viewModel.onStop()
        } catch (e : Exception) {

        }
    }

    override fun onDetach() {
        super.onDetach()
        try{
            // onDetach follows onDestroyView, so this is the last lifecycle call forwarded to the
            // view model.
            viewModel.onViewModelDetached()
        } catch (e : Exception) {

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try{
            binding.unbind()
        } catch (e : Exception) {

        }
        // A separate try means a failed unbind still clears the owner.
        try{
            binding.lifecycleOwner = null
        } catch (e : Exception) {

        }
    }

}
