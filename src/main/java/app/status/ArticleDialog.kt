/*
 * A full-window dialog fragment shows a layout bound to a StatusViewModel that it shares with its
 * host activity. onCreate takes that view model from the activity's store, so it has to run before
 * onCreateView binds it. onCreateView also sets the view model's onRetry to close the dialog.
 * onResume and onStop pass through to the view model, and onDestroyView detaches it. The class
 * implements DialogInterface, so cancel() closes the platform Dialog and then dismisses the
 * fragment.
 */
package app.status

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.ConfirmDialogBinding
import kotlin.math.max
import kotlin.math.min
import jp.taltevia.peacelite.R

class ArticleDialog :
    DialogFragment(),
    DialogInterface {
    /**
     * The activity's store scopes this, so other fragments of the same activity get the same
     * instance; onCreate assigns it.
     */
    lateinit var viewModel: StatusViewModel
    lateinit var binding: ConfirmDialogBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_term_dialog, container, false)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        // The closure holds this fragment, so a retry from the view model cancels and dismisses
        // this dialog.
        viewModel.onRetry = {
            cancel()
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            viewModel.onViewModelDetached()
            // This clears only the fragment's own store; viewModel lives in the activity's store
            // and is not cleared here.
            viewModelStore.clear()
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()


        try {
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
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val currentDialog = getDialog()
        val d = getResources().getDisplayMetrics()
        val wscale = 0.98
        // w comes from the shorter screen side and h from the longer, so 1080x2340 gives w = 1058
        // and h = 2293 (0.98 of each, truncated).
        val w: Int = (min(d.widthPixels, d.heightPixels) * wscale).toInt()
        val h: Int = (max(d.widthPixels, d.heightPixels) * wscale).toInt()
        currentDialog!!.getWindow()!!.setLayout(w, h)

    }

    override fun cancel() {
        val currentDialog = getDialog()

        // With no Dialog, both cancel and dismiss are skipped.
        if (currentDialog != null) {
            currentDialog.cancel()
            dismiss()
        }
    }

    override fun onCancel(dialog: DialogInterface) {

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)


    }

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {

        super.onCreate(savedInstanceState)
        run {
            val owner = activity
            if (owner == null) {
                // A fragment that is not attached to an activity fails here.
                throw Exception("Invalid Activity")
            } else {
                val provider = ViewModelProvider(
                    owner.viewModelStore,
                    owner.defaultViewModelProviderFactory,
                    owner.defaultViewModelCreationExtras
                )
                viewModel = provider.get(StatusViewModel::class.java)
            }
        }

    }
}
