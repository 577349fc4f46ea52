package app.timepicker.ui

import android.view.View
import java.time.LocalTime

class TimePickerClickListener(
    val dialog: TimePickerDialog,
    val option: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // 0 confirms the selected time, any other option cancels the dialog
        when (option) {
            0 -> {
                // This must be set before dismissing, because onDismiss passes selectedTime to the
                // view model's callback.
                dialog.selectedTime = dialog.viewModel.time.value as LocalTime?
                dialog.dismiss()
            }
            else -> dialog.cancel()
        }
    }
}
