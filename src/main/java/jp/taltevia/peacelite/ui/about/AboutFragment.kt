/*
 * Inflates fragment_about through data binding, gives the binding a fragment-scoped view model and
 * the fragment as lifecycle owner, and unbinds when the view goes away. The view model is called
 * in order onResume, onStop and onViewModelDetached, and exceptions from those calls or from
 * teardown are caught.
 */
package jp.taltevia.peacelite.ui.about

import app.ui.binding.ArticleViewHolder

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import app.status.ArticleViewModel

import androidx.databinding.DataBindingUtil

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import jp.taltevia.peacelite.R

/**
 * Tab showing fragment_about, bound to ArticleViewModel. Each lifecycle hook forwards to the view
 * model.
 */
class AboutFragment : Fragment() {

    private lateinit var binding: ArticleViewHolder

    /**
     * Created lazily on first access in onCreateView and kept in the fragment's ViewModelStore, so
     * it outlives a recreated view.
     */
    private val viewModel by viewModels<ArticleViewModel>()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_about,
                container,
                false)

        // The lifecycle owner lets LiveData used in the layout update the views while the fragment
        // is active.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        try{
            viewModel.onResume()
        } catch (e: Exception) {
            // Only onResume logs its failure, and the other hooks drop exceptions silently.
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
            viewModel.onViewModelDetached()
        } catch (e : Exception) {

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try{
            // Each teardown step has its own try, so a failure in unbind does not skip clearing
            // the owner.
            binding.unbind()
        } catch (e : Exception) {

        }
        try{
            binding.lifecycleOwner = null
        } catch (e : Exception) {

        }
    }

}
