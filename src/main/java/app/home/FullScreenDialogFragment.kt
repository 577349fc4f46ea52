/*
 * Shows a dialog driven by DialogModel, sized to nearly the whole screen, and closes itself when
 * the model calls onClose. Lifecycle events are passed to the model with their exceptions caught.
 * When the dialog is dismissed, onDismissListener is told first and onDismissCallback then gets
 * the model's result. The fragment acts as the DialogInterface, so listeners receive it rather
 * than the inner platform dialog.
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
import app.ui.binding.DialogButtonsBinding
import jp.taltevia.peacelite.R
import kotlin.math.max
import kotlin.math.min

class FullScreenDialogFragment : DialogFragment(), DialogInterface {
    lateinit var binding: DialogButtonsBinding

    var onDismissCallback: ((Any?)->Unit)? = null
    var onDismissListener: DialogInterface.OnDismissListener? = null

    val viewModel by viewModels<DialogModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate<DialogButtonsBinding>(inflater, R.layout.fragment_gps, container, false)!!
        binding.setLifecycleOwner(this)
        binding.model = viewModel

        // Both arguments of the close hook are ignored; any close request dismisses the dialog.
        viewModel.onClose = { _, _ ->
            dismiss()
        }

        return binding.getRoot()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            viewModel.onViewModelDetached()
            // Exceptions from detaching or clearing are dropped so onDestroy always completes. On
            // a configuration change the recreated dialog keeps the view model.
            if (!requireActivity().isChangingConfigurations) viewModelStore.clear()
        } catch (e: Exception) {

        }
    }

    override fun onResume() {
        super.onResume()
        try {
            viewModel.onResume()
        } catch(e: Exception){
            Log.d("Debug", e.toString())
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            viewModel.onStop()
        } catch(e: Exception){

        }
    }

    override fun onViewCreated(view: View,savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val dialog = getDialog()
        val displayMetrics: DisplayMetrics = resources.displayMetrics
        // The shorter screen side sets the width and the longer sets the height, each at 98%. For
        // example, 1080×2340 gives a 1058×2293 window in either orientation.
        val w = min(displayMetrics.widthPixels, displayMetrics.heightPixels) * 0.98
        val h = max(displayMetrics.widthPixels, displayMetrics.heightPixels) * 0.98
        dialog!!.window!!.setLayout(w.toInt(),h.toInt())
    }

    /**
     * Cancels the underlying dialog, then dismisses the fragment; does nothing when no dialog
     * exists.
     */
    override fun cancel() {
        val d = getDialog()
        if (d != null) {
            d.cancel()
            dismiss()
        }
    }

    override fun onCancel(dialog: DialogInterface) {

    }

    /**
     * The listener receives this fragment, not the platform dialog; the callback receives
     * viewModel.result, typed Any?.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (onDismissListener != null)
            onDismissListener?.onDismiss(this)

        onDismissCallback?.let {
            it(viewModel.result)
        }
    }

}
