/*
 * Shows the quiz result from the QuizViewModel scoped to the quiz navigation graph, so it reads
 * the same instance the quiz page filled in rather than a fresh one. The layout is bound in
 * onCreateView, and one text view is turned into a link over its whole text. The binding is
 * released in onDestroyView, and onViewModelDetached is called when the fragment detaches.
 */
package jp.taltevia.peacelite.ui.home

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.navGraphViewModels
import app.home.LinkSpan
import app.home.QuizViewModel
import app.ui.binding.StatusPanelBinding
import jp.taltevia.peacelite.R

/**
 * The quiz result page (quizeResultFragment in quize_navigation): the result, the right answer and
 * the points, from the quiz page's view model. The link opens the explanation video.
 */
class QuizeResultFragment : Fragment() {

    private lateinit var binding: StatusPanelBinding

    /**
     * Shared with the quiz page through the quiz navigation graph's back stack entry.
     */
    val viewModel: QuizViewModel by navGraphViewModels(R.id.quize_navigation)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the container adds the view itself.
        binding = StatusPanelBinding(inflater.inflate(R.layout.fragment_quize_result, container, false))

        // Needed so LiveData in the layout updates the views.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        // Looked up as a TextView; it carries only the video link text set below.
        val link = binding.root.findViewById<TextView>(R.id.rootView)
        val text = SpannableString(getString(R.string.quize_video_link))
        // The span runs from 0 to text.length, so the whole string is the link; LinkSpan gets 1
        // here, where the quiz entry page passes 0.
        text.setSpan(LinkSpan(1, this), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        link.text = text
        // Without LinkMovementMethod, taps on the text would not reach the span.
        link.movementMethod = LinkMovementMethod.getInstance()

        return binding.root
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
            // The view is gone here. Unbinding keeps the binding from holding it.
            binding.unbind()
        } catch (e : Exception) {

        }
        try{
            // Done after unbind so the binding no longer refers to this fragment as its owner.
            binding.lifecycleOwner = null
        } catch (e : Exception) {

        }
    }
}
