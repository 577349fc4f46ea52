/*
 * Shows a time picker as a dialog fragment whose view model is shared with the host activity.
 * onCreate fetches that model, onCreateView binds it, and onViewCreated wires the OK and cancel
 * buttons. OK stores the model's time in selectedTime and dismisses. Cancel runs onCancel, which
 * clears selectedTime, before the dialog is dismissed. onDismiss then hands selectedTime to the
 * model's onTimeSelected callback.
 */
package app.timepicker.ui

import androidx.lifecycle.ViewModelProvider
import androidx.databinding.DataBindingUtil
import app.action.DialogDismissListener
import androidx.fragment.app.DialogFragment
import app.ui.binding.TimePickerBinding
import app.timepicker.ui.TimeDialogViewModel as TimePickerViewModel
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import java.time.LocalTime
import jp.taltevia.peacelite.R

class TimePickerDialog : DialogFragment(), DialogInterface {

    lateinit var binding: TimePickerBinding
    lateinit var viewModel: TimePickerViewModel
    var selectedTime : LocalTime? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<TimePickerBinding>(inflater, R.layout.fragment_time, container, false)
        this.binding = binding
        binding.setLifecycleOwner(this)
        // hand the view model to the binding and schedule a rebind
        val bindingImpl = binding
        bindingImpl.viewModel = viewModel
        synchronized(bindingImpl) {
            bindingImpl.dirtyFlags = bindingImpl.dirtyFlags or 2L
        }
        bindingImpl.notifyPropertyChanged(2)
        bindingImpl.invalidateAll()
        return this.binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val btnOk = view.findViewById<Button>(R.id.btn_ok)
        btnOk?.setOnClickListener(TimePickerClickListener(this, 0))
        val btnCancel = view.findViewById<Button>(R.id.btn_cancel)
        btnCancel?.setOnClickListener(TimePickerClickListener(this, 1))

        val dialog = dialog
        val metrics = resources.displayMetrics
        val width = Math.min(metrics.widthPixels, metrics.heightPixels)
        val height = dialog!!.window!!.decorView.measuredHeight

        // The transparent window background lets the layout's own drawing show instead of the
        // default dialog background.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Satisfies DialogInterface by forwarding to the underlying Dialog; when no dialog exists yet,
     * nothing happens.
     */
    override fun cancel() {
        dialog?.cancel()
    }

    override fun onCancel(dialog: DialogInterface) {
        selectedTime = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Once closed, the picker is no longer the tracked dialog, as for the other dialogs.
        DialogDismissListener(5).onDismiss(this)
        // The callback is optional; with none set, closing the dialog does nothing further.
        val onEvent = viewModel.onTimeSelected
        onEvent?.invoke(selectedTime)
    }

    /**
     * Must finish before onCreateView, which reads viewModel. The key matches ViewModelProvider's
     * default key, so the dialog gets the activity's existing instance of this class.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity
        if (activity != null) {
            val factory = ViewModelProvider(activity.viewModelStore, activity.defaultViewModelProviderFactory, activity.defaultViewModelCreationExtras)
            val modelClass = TimePickerViewModel::class
            val canonicalName = modelClass.qualifiedName
                ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
            val model = factory.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName, modelClass.java) as TimePickerViewModel?
            if (model != null) {
                viewModel = model
                return
            }
        }
        // Reached when there is no activity or no model, leaving the lateinit viewModel unset.
        throw Exception("Invalid Activity")
    }
}
