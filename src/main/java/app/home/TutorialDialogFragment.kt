/*
 * Shows the tutorial as a dialog bound to a fragment-scoped TutorialViewModel, forwards lifecycle
 * events to it and sizes the window from the screen. The result callback receives the view model's
 * completed flag. It is invoked both from the view model's onFinished hook and from onDismiss.
 */
package app.home

import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import app.ui.binding.DialogBinding
import jp.taltevia.peacelite.R

class TutorialDialogFragment : DialogFragment(), DialogInterface {
    /**
     * Passing this as ownerProducer scopes the view model to the dialog itself rather than its
     * activity.
     */
    val viewModel: TutorialViewModel by viewModels(ownerProducer = { this })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = DataBindingUtil.inflate<DialogBinding>(inflater, R.layout.fragment_tutorial, container, false)
        this.binding = binding
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        // Set on each view creation so that finishing reports through the current fragment's
        // callback.
        viewModel.onFinished = {
            resultCallback?.invoke(viewModel.completed)
        }
        return this.binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Errors are swallowed so destruction continues; for example, requireActivity throws
            // when no activity is attached.
            viewModel.onViewModelDetached()
            // Clears the store this fragment owns, releasing the fragment-scoped ViewModel, unless
            // the dialog is recreated for a configuration change.
            if (!requireActivity().isChangingConfigurations) viewModelStore.clear()
        } catch (e: Exception) {
            // no-op
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // A failure in the view model's resume is only logged, so the dialog still appears.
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
            // no-op
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val width: Int
        val height: Int
        val displayMetrics: DisplayMetrics = resources.displayMetrics

        // 画面サイズからの相対比率で設定 ※縦画面を想定
        val rect = 0.98
        // The short side sets the width and the long side the height, so a landscape screen still
        // gets a portrait-shaped dialog. For example, 1080x1920 gives 1058 by 1881, because toInt
        // truncates.
        width = (minOf(displayMetrics.widthPixels, displayMetrics.heightPixels) * rect).toInt()
        height = (maxOf(displayMetrics.widthPixels, displayMetrics.heightPixels) * rect).toInt()
        // Sized here because the dialog window exists by the time the view is created.
        dialog!!.window!!.setLayout(width, height)
    }

    lateinit var binding: DialogBinding

    var dismissListener: DialogInterface.OnDismissListener? = null
    var resultCallback: ((Boolean) -> Unit)? = null

    /**
     * Cancels the underlying dialog and then dismisses the fragment; when there is no dialog, it
     * does nothing.
     */
    override fun cancel() {
        if (dialog != null) {
            dialog!!.cancel()
            dismiss()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
    }

    /**
     * Passes this fragment to the external listener as the DialogInterface, then reports
     * completed, which stays false if the tutorial was closed early.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        this.dismissListener?.onDismiss(this)
        resultCallback?.invoke(viewModel.completed)
    }
}
