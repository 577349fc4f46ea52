/*
 * Shows the quiz entry page, binds it to a PageViewModel scoped to this fragment, and appends a
 * tappable link line to the message text. The binding is created in onCreateView and released in
 * onDestroyView. The view model's onResume, onStop and onViewModelDetached are called from the
 * fragment's matching lifecycle callbacks. Each of these calls is wrapped, so an exception from
 * the view model or the binding does not end the lifecycle step.
 */
package jp.taltevia.peacelite.ui.home

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.home.LinkSpan
import app.home.PageViewModel
import app.ui.binding.ConfirmPageBinding
import jp.taltevia.peacelite.R

/**
 * The quiz entry page (questionMenuButton), bound to a PageViewModel: the first button starts the
 * quiz, the second goes back, and the link in the message opens the quiz rank page.
 */
class QuizeInfoFragment : Fragment() {

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ConfirmPageBinding

    /**
     * The sender of the page's messages, LinkSpan's included.
     */
    val viewModel by viewModels<PageViewModel>()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the container adds the view itself.
        binding = ConfirmPageBinding(inflater.inflate(R.layout.fragment_quize_info, container, false))

        // With the fragment as lifecycle owner, LiveData used in the layout updates the views
        // while the fragment is active.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        // The link text follows the message on a new line.
        val message = binding.root.findViewById<TextView>(R.id.message_txt)
        val link = getString(R.string.quize_rank_link)
        // The message's current text is copied into a builder, because spans can only be attached
        // to spannable text.
        val text = SpannableStringBuilder(message.text).append('\n')
        // The span covers only the appended link text, not the message before it.
        text.append(link, LinkSpan(0, this), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        message.text = text
        // LinkMovementMethod passes taps on the text to the clickable spans in it; without it the
        // link text would not react to taps.
        message.movementMethod = LinkMovementMethod.getInstance()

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
            // The view is gone here. Unbinding keeps the binding from holding it.
            binding.unbind()
        } catch (e : Exception) {

        }
        try{
            // Cleared after unbinding so the binding no longer holds this fragment as its owner.
            binding.lifecycleOwner = null
        } catch (e : Exception) {

        }
    }
}
