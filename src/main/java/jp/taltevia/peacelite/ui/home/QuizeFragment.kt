/*
 * Quiz page fragment. It inflates fragment_quize into a QuizAnswerBinding and binds the
 * graph-scoped QuizViewModel. onResume, onStop and onDetach are forwarded to the view model. Each
 * view model and binding call has its own try/catch, and only resume errors are logged, so no
 * lifecycle step can stop the page.
 */
package jp.taltevia.peacelite.ui.home

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.navGraphViewModels
import app.home.QuizViewModel
import app.ui.binding.QuizAnswerBinding
import jp.taltevia.peacelite.R

/**
 * The quiz page (quizeFragment in quize_navigation): the question and its choices. On resume the
 * view model loads the quiz.
 */
class QuizeFragment : Fragment() {

    private lateinit var binding: QuizAnswerBinding

    /**
     * Shared with the result page through the quiz navigation graph's back stack entry.
     */
    val viewModel: QuizViewModel by navGraphViewModels(R.id.quize_navigation)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the container adds the view itself.
        binding = QuizAnswerBinding(inflater.inflate(R.layout.fragment_quize, container, false))

        // Needed so LiveData in the layout updates the views.
        binding.lifecycleOwner = this
        // Reading viewModel here finds or creates the model scoped to quize_navigation. This needs
        // that graph on the back stack, otherwise the lookup throws.
        binding.viewModel = viewModel

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        try{
            // View model errors are logged, not thrown, so the page still resumes.
            viewModel.onResume()
        } catch (e: Exception) {
            Log.d("Debug", e.toString())
        }
    }

    override fun onStop() {
        super.onStop()
        try{
            // Errors from onStop are swallowed without any log.
            viewModel.onStop()
        } catch (e : Exception) {

        }
    }

    override fun onDetach() {
        super.onDetach()
        try{
            // onDetach comes after onDestroyView. The view model is told about it even though it
            // outlives this fragment inside the graph.
            viewModel.onViewModelDetached()
        } catch (e : Exception) {

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try{
            // The view is gone here. Unbinding keeps the binding from holding it.
            binding.unbind()
        } catch (e : Exception) {

        }
        // This has its own try, so lifecycleOwner is cleared even when unbind throws.
        try{
            binding.lifecycleOwner = null
        } catch (e : Exception) {

        }
    }
}
