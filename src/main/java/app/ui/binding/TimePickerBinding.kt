/*
 * Binds an hour and minute stepper to a LiveData of LocalTime called time on the view model: two
 * texts show the hour and minute, and four image buttons step them. time is observed as local
 * field 0, so a change sets bit 1 and executeBindings reformats both texts with one string
 * resource. Bit 4, set on creation and by invalidateAll, attaches the four ClickListeners. Their
 * ids 1 to 4 lead into onClick, which writes a shifted LocalTime back into the same LiveData, and
 * that change in turn refreshes the texts.
 */
package app.ui.binding

import androidx.databinding.ViewDataBinding
import android.util.SparseIntArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import androidx.databinding.adapters.TextViewBindingAdapter
import java.time.LocalTime

class TimePickerBinding private constructor(view: View, os: Array<Any?>) : DetailBinding(
    null,
    view, 1
), ClickHandler {
    val hourDownButton: ImageButton
    val minuteDownButton: ImageButton
    val hourText: TextView
    val minuteText: TextView
    val hourUpButton: ImageButton
    val minuteUpButton: ImageButton
    var dirtyFlags: Long
    public override fun executeBindings() {
        var flags: Long
        synchronized(this) {
            flags = dirtyFlags
            dirtyFlags = 0L
        }
        val model = viewModel
        var hourString: String? = null
        var minuteString: String? = null
        // 7 covers bits 1, 2 and 4; without a model or value, hour and minute stay 0 and both
        // texts are formatted from 0.
        if (7L and flags != 0L) {
            val timeData = model?.time
            updateLiveDataRegistration(0, timeData)
            var time: LocalTime? = null
            if (timeData != null) {
                time = timeData.value as LocalTime?
            }
            var hour = 0
            var minute = 0
            if (time != null) {
                hour = time.hour
                minute = time.minute
            }
            // Both texts use the same format resource, with the hour or minute passed as its
            // integer argument.
            hourString = hourText.resources.getString(2131886137, hour)
            minuteString = minuteText.resources.getString(2131886137, minute)
        }
        if (flags and 4L != 0L) {
            hourDownButton.setOnClickListener(hourDownListener)
            minuteDownButton.setOnClickListener(minuteDownListener)
            hourUpButton.setOnClickListener(hourUpListener)
            minuteUpButton.setOnClickListener(minuteUpListener)
        }
        if (7L and flags != 0L) {
            TextViewBindingAdapter.setText(hourText, hourString)
            TextViewBindingAdapter.setText(minuteText, minuteString)
        }
    }

    public override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true
            }
        }
        return false
    }

    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 4L
        }
        requestRebind()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }

    /**
     * Each listener takes this binding as handler; the ids set in init are hour down 1, minute
     * down 2, hour up 3 and minute up 4.
     */
    val hourUpListener: ClickListener
    val minuteUpListener: ClickListener
    val hourDownListener: ClickListener
    val minuteDownListener: ClickListener

    public override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 1L
                    }
                    return true
                }
                return false
            }
        }
        return false
    }

    /**
     * Ids 1 and 3 move the hour by -1 or +1, and 2 and 4 move the minute by -15 or +15. LocalTime
     * wraps around midnight, so 00:10 minus 15 minutes gives 23:55. Minute steps carry into the
     * hour, so 10:50 plus 15 gives 11:05. Each branch needs time to hold a value, because of the
     * !!.
     */
    override fun onClick(id: Int) {
        var time: LocalTime? = null
        when (id) {
            1 -> {
                val model = viewModel ?: return
                // The new value goes through setValue on the same LiveData, which leads to
                // onFieldChange setting bit 1 and the texts being rebound.
                time = model.time.value as LocalTime?
                model.time.setValue(
                    time!!.plusHours(-1L)
                )
                return
            }
            2 -> {
                val model = viewModel ?: return
                time = model.time.value as LocalTime?
                model.time.setValue(
                    time!!.plusMinutes(-15L)
                )
                return
            }
            3 -> {
                val model = viewModel ?: return
                time = model.time.value as LocalTime?
                model.time.setValue(
                    time!!.plusHours(1L)
                )
                return
            }
            4 -> {
                val model = viewModel ?: return
                time = model.time.value as LocalTime?
                model.time.setValue(
                    time!!.plusMinutes(15L)
                )
                return
            }
            else -> return
        }
    }

    init {
        dirtyFlags = -1L
        (os[0] as FrameLayout).setTag(null)
        // The os slots are 0 root frame, 1 hour down, 2 minute down, 3 hour text, 4 minute text, 5
        // hour up and 6 minute up.
        hourDownButton = os[1] as ImageButton
        hourDownButton.setTag(null)
        minuteDownButton = os[2] as ImageButton
        minuteDownButton.setTag(null)
        hourText = os[3] as TextView
        hourText.setTag(null)
        minuteText = os[4] as TextView
        minuteText.setTag(null)
        hourUpButton = os[5] as ImageButton
        hourUpButton.setTag(null)
        minuteUpButton = os[6] as ImageButton
        minuteUpButton.setTag(null)
        setRootTag(view)
        hourUpListener = ClickListener(this, 3)
        minuteUpListener = ClickListener(this, 4)
        hourDownListener = ClickListener(this, 1)
        minuteDownListener = ClickListener(this, 2)
        synchronized(this) {
            dirtyFlags = 4L
        }
        requestRebind()
    }

    /**
     * Maps nine binding slots from the root; includeViews puts the two listed ids at slots 7 and
     * 8.
     */
    constructor(view: View) : this(view, ViewDataBinding.mapBindings(null, view, 9, null, includeViews))

    companion object {
        val includeViews: SparseIntArray = SparseIntArray()
        init {
            includeViews.put(2131230852, 7)
            includeViews.put(2131231134, 8)
        }
    }
}
