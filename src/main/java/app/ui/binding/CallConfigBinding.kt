/*
 * Binds a call-settings screen to an AlarmSettingsViewModel2: it takes 21 views from the inflated
 * layout, observes the view model's LiveData, and writes formatted times, switch states, row
 * visibility and the refreshing flag into those views. A LiveData change reaches onFieldChange,
 * which sets one bit in dirtyFlags and lets the base class schedule executeBindings. That method
 * snapshots the bits and updates only the views whose mask matches. Taps and pull-to-refresh come
 * back through onClick and onRefresh, which forward to the view model by a numeric source id. The
 * reset button's id also builds a CallConfigModel and launches the update. viewModel must be
 * assigned before any handler acts, since each handler returns early while it is null.
 */
package app.ui.binding

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.CompoundButtonBindingAdapter
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.lifecycle.viewModelScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.alarm.AlarmSettingsViewModel2
import app.alarm.AlarmUpdateLauncher
import app.alarm.billing.ApiClient
import app.ui.refresh.RefreshLayouts
import app.ui.callback.ClickHandler as ClickCallback
import app.ui.callback.ClickListener as ClickCallbackListener
import app.ui.callback.RefreshCallback
import app.util.DateFormatter
import java.time.LocalDate
import jp.taltevia.peacelite.models.CallConfigModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import jp.taltevia.peacelite.R

/**
 * The 12 passed to the base class is the number of observable slots, matching local field ids 0 to
 * 11 used by updateLiveDataRegistration and onFieldChange.
 */
class CallConfigBinding private constructor(view: View, os: Array<Any?>) :
    ViewDataBinding(null as Any?, view, 12), ClickCallback, RefreshCallback {

    /**
     * mapBindings collects 21 views of the layout into the array whose fixed indices the init
     * block reads; index 0 is the root FrameLayout.
     */
    constructor(view: View) : this(view, mapBindings(null as DataBindingComponent?, view, 21, null, null))

    /**
     * Read at each executeBindings pass and each click; while it is null every LiveData lookup
     * yields null and every click or refresh returns without effect.
     */
    @JvmField
    var viewModel: AlarmSettingsViewModel2? = null
    /**
     * Inverse listeners for the two switches, built with ids 0 and 1 and attached once in the
     * 0x2000 setup block of executeBindings.
     */
    private val nOnCheckedWatcher: CheckedWatcher
    private val oOnCheckedWatcher: CheckedWatcher
    init {
        nOnCheckedWatcher = CheckedWatcher(this, 0)
        oOnCheckedWatcher = CheckedWatcher(this, 1)
    }
    /**
     * Bits 0 to 11 mirror local field ids 0 to 11 (customTime is bit 0, times bit 1, ignoreEnabled
     * bit 2, alarmEnabled bit 5, isBusy bit 9, the seven time elements the rest). 0x1000 and
     * 0x2000 appear in every update mask, and 0x2000 alone also triggers listener setup.
     */
    private var dirtyFlags: Long
    val callTimeButton: ImageButton
    val callTimeLabel: TextView
    @JvmField
    val callTimeSwitch: Switch
    val endTimeButton: ImageButton
    val endTimeLabel: TextView
    val ignoreEndButton: ImageButton
    val ignoreEndLabel: TextView
    val ignoreStartButton: ImageButton
    val ignoreStartLabel: TextView
    @JvmField
    val ignoreSwitch: Switch
    val noReplyButton: ImageButton
    val noReplyLabel: TextView
    val noReplyRow: LinearLayout
    val noReplyValueButton: ImageButton
    val noReplyValueLabel: TextView
    val refreshLayout: SwipeRefreshLayout
    val resetButton: Button
    val saveButton: Button
    val startTimeButton: ImageButton
    val startTimeLabel: TextView
    /**
     * The number given to each listener is the sourceId onClick receives, so which view a listener
     * is attached to in executeBindings decides what a tap on it does.
     */
    private val clickCallback8: ClickCallbackListener
    private val clickCallback4: ClickCallbackListener
    private val clickCallback16: ClickCallbackListener
    private val clickCallback11: ClickCallbackListener
    private val clickCallback9: ClickCallbackListener
    private val clickCallback17: ClickCallbackListener
    private val clickCallback5: ClickCallbackListener
    private val clickCallback13: ClickCallbackListener
    private val clickCallback12: ClickCallbackListener
    private val clickCallback6: ClickCallbackListener
    private val clickCallback2: ClickCallbackListener
    private val clickCallback14: ClickCallbackListener
    private val clickCallback10: ClickCallbackListener
    private val refreshCallback: RefreshCallbackListener
    private val clickCallback7: ClickCallbackListener
    private val clickCallback15: ClickCallbackListener
    private val clickCallback3: ClickCallbackListener

    /**
     * Each view comes from a fixed index of the mapped array, so an index that does not match the
     * layout fails here with ClassCastException.
     */
    init {
        // -1 marks every bit; it is replaced by 8192 below before the first rebind.
        dirtyFlags = -1
        (os[0] as FrameLayout).tag = null
        this.callTimeButton = os[15] as ImageButton
        this.callTimeButton.tag = null
        this.callTimeLabel = os[14] as TextView
        this.callTimeLabel.tag = null
        this.callTimeSwitch = os[3] as Switch
        this.callTimeSwitch.tag = null
        this.endTimeButton = os[13] as ImageButton
        this.endTimeButton.tag = null
        this.endTimeLabel = os[12] as TextView
        this.endTimeLabel.tag = null
        this.ignoreEndButton = os[19] as ImageButton
        this.ignoreEndButton.tag = null
        this.ignoreEndLabel = os[18] as TextView
        this.ignoreEndLabel.tag = null
        this.ignoreStartButton = os[17] as ImageButton
        this.ignoreStartButton.tag = null
        this.ignoreStartLabel = os[16] as TextView
        this.ignoreStartLabel.tag = null
        this.ignoreSwitch = os[4] as Switch
        this.ignoreSwitch.tag = null
        this.noReplyButton = os[7] as ImageButton
        this.noReplyButton.tag = null
        this.noReplyLabel = os[6] as TextView
        this.noReplyLabel.tag = null
        this.noReplyRow = os[5] as LinearLayout
        this.noReplyRow.tag = null
        this.noReplyValueButton = os[9] as ImageButton
        this.noReplyValueButton.tag = null
        this.noReplyValueLabel = os[8] as TextView
        this.noReplyValueLabel.tag = null
        this.refreshLayout = os[1] as SwipeRefreshLayout
        this.refreshLayout.tag = null
        this.resetButton = os[20] as Button
        this.resetButton.tag = null
        this.saveButton = os[2] as Button
        this.saveButton.tag = null
        this.startTimeButton = os[11] as ImageButton
        this.startTimeButton.tag = null
        this.startTimeLabel = os[10] as TextView
        this.startTimeLabel.tag = null
        // Associates the root view with this binding so the binding can be looked up from the
        // view.
        setRootTag(view)
        clickCallback8 = ClickCallbackListener(this, 8)
        clickCallback4 = ClickCallbackListener(this, 4)
        clickCallback16 = ClickCallbackListener(this, 16)
        clickCallback11 = ClickCallbackListener(this, 11)
        clickCallback9 = ClickCallbackListener(this, 9)
        clickCallback17 = ClickCallbackListener(this, 17)
        clickCallback5 = ClickCallbackListener(this, 5)
        clickCallback13 = ClickCallbackListener(this, 13)
        clickCallback12 = ClickCallbackListener(this, 12)
        clickCallback6 = ClickCallbackListener(this, 6)
        clickCallback2 = ClickCallbackListener(this, 2)
        clickCallback14 = ClickCallbackListener(this, 14)
        clickCallback10 = ClickCallbackListener(this, 10)
        refreshCallback = RefreshCallbackListener(3, this)
        clickCallback7 = ClickCallbackListener(this, 7)
        clickCallback15 = ClickCallbackListener(this, 15)
        clickCallback3 = ClickCallbackListener(this, 3)
        // bit 0x2000 requests the one-time listener setup on the first rebind
        synchronized(this) {
            dirtyFlags = 8192
        }
        requestRebind()
    }

    /**
     * Setting only 0x2000 still refreshes every view, because every update mask in executeBindings
     * contains that bit; it also re-attaches all listeners.
     */
    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 8192
        }
        requestRebind()
    }

    /**
     * viewModel is not a layout variable here, so every variable id is rejected and the caller
     * gets false.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return dirtyFlags != 0L
        }
    }

    /**
     * Recomputes only the values whose source bit is set, then writes each view under the same
     * mask it was computed with, so a value left at its default is never written to a view.
     */
    override fun executeBindings() {
        var dirty: Long
        synchronized(this) {
            // Snapshot and clear under the lock, so a change arriving while views are being
            // updated sets bits for the next pass instead of being lost.
            dirty = dirtyFlags
            dirtyFlags = 0
        }
        val viewModel = this.viewModel
        // 0x3ddb covers every bit that leads to formatting a time (bits 0, 1, 3, 4, 6, 7, 8, 10,
        // 11, plus 0x1000 and 0x2000); when only a boolean source changed the id stays 0 and is
        // not used.
        val formatResId = if (dirty and 0x3ddbL != 0L) R.string.format_time else 0
        var customTimeText: String? = null
        var time0Text: String? = null
        var time1Text: String? = null
        var time2Text: String? = null
        var time3Text: String? = null
        var time4Text: String? = null
        var time5Text: String? = null
        var time6Text: String? = null
        var ignoreChecked = false
        var alarmEnabled = false
        var saveEnabled = false
        var noReplyVisibility = 0
        var isRefreshing = false

        if (dirty and 0x3fffL != 0L) {
            if (dirty and 0x3001L != 0L) {
                val customTime = viewModel?.customTime
                // Registering customTime in slot 0 routes its later changes to onFieldChange with
                // id 0, which sets bit 0 and reruns this block.
                updateLiveDataRegistration(0, customTime)
                customTimeText = DateFormatter.format(customTime?.value, formatResId)
            }

            // times is itself observed in slot 1; every per-element mask below includes bit 1, so
            // replacing the whole array re-reads all seven elements. Example: 0x300a is bit 1 plus
            // bit 3, so either a new array or a change in element 1 refreshes element 1's text.
            if (dirty and 0x3ddaL != 0L) {
                val timesData = viewModel?.times
                updateLiveDataRegistration(1, timesData)
                val times = timesData?.value
                if (dirty and 0x300aL != 0L) {
                    // getFromArray returns null for an index outside the array, so a shorter array
                    // leaves that label formatted from a null value.
                    val time1 = if (times != null) getFromArray(times, 1) else null
                    updateLiveDataRegistration(3, time1)
                    time1Text = DateFormatter.format(time1?.value, formatResId)
                }

                if (dirty and 0x3012L != 0L) {
                    val time5 = if (times != null) getFromArray(times, 5) else null
                    updateLiveDataRegistration(4, time5)
                    time5Text = DateFormatter.format(time5?.value, formatResId)
                }

                if (dirty and 0x3042L != 0L) {
                    val time0 = if (times != null) getFromArray(times, 0) else null
                    updateLiveDataRegistration(6, time0)
                    time0Text = DateFormatter.format(time0?.value, formatResId)
                }

                if (dirty and 0x3082L != 0L) {
                    val time4 = if (times != null) getFromArray(times, 4) else null
                    updateLiveDataRegistration(7, time4)
                    time4Text = DateFormatter.format(time4?.value, formatResId)
                }

                if (dirty and 0x3102L != 0L) {
                    val time6 = if (times != null) getFromArray(times, 6) else null
                    updateLiveDataRegistration(8, time6)
                    time6Text = DateFormatter.format(time6?.value, formatResId)
                }

                if (dirty and 0x3402L != 0L) {
                    val time3 = if (times != null) getFromArray(times, 3) else null
                    updateLiveDataRegistration(10, time3)
                    time3Text = DateFormatter.format(time3?.value, formatResId)
                }

                if (dirty and 0x3802L != 0L) {
                    val time2 = if (times != null) getFromArray(times, 2) else null
                    updateLiveDataRegistration(11, time2)
                    time2Text = DateFormatter.format(time2?.value, formatResId)
                }
            }

            if (dirty and 0x3004L != 0L) {
                val ignoreEnabled = viewModel?.ignoreEnabled
                updateLiveDataRegistration(2, ignoreEnabled)
                // safeUnbox turns a null value into false, so a missing view model or unset value
                // leaves the switch unchecked.
                ignoreChecked = safeUnbox(ignoreEnabled?.value)
            }

            if (dirty and 0x3020L != 0L) {
                val alarmEnabledData = viewModel?.alarmEnabled
                updateLiveDataRegistration(5, alarmEnabledData)
                alarmEnabled = safeUnbox(alarmEnabledData?.value)
                dirty = dirty or (if (alarmEnabled) 32768L else 16384L)
                // Save is enabled only while alarmEnabled is false, and the no-reply row is shown
                // only while it is true and removed from layout otherwise.
                saveEnabled = !alarmEnabled
                noReplyVisibility = if (alarmEnabled) View.VISIBLE else View.GONE
            }

            if (dirty and 0x3200L != 0L) {
                val isBusy = viewModel?.isBusy
                updateLiveDataRegistration(9, isBusy)
                // The value is cast to Boolean? before unboxing; null again becomes false, which
                // stops the refresh spinner.
                isRefreshing = safeUnbox(isBusy?.value as Boolean?)
            }
        }
        if (dirty and 0x3200L != 0L)
            this.refreshLayout.isRefreshing = isRefreshing
        // Runs on the first pass after construction or invalidateAll; listeners are attached once
        // and kept, so ordinary field changes never re-attach them.
        if (dirty and 0x2000L != 0L) {
            this.refreshLayout.setOnRefreshListener(refreshCallback)
            RefreshLayouts.setUp(this.refreshLayout)
            this.startTimeLabel.setOnClickListener(clickCallback7)
            this.startTimeButton.setOnClickListener(clickCallback8)
            this.endTimeLabel.setOnClickListener(clickCallback9)
            this.endTimeButton.setOnClickListener(clickCallback10)
            this.callTimeLabel.setOnClickListener(clickCallback11)
            this.callTimeButton.setOnClickListener(clickCallback12)
            this.ignoreStartLabel.setOnClickListener(clickCallback13)
            this.ignoreStartButton.setOnClickListener(clickCallback14)
            this.ignoreEndLabel.setOnClickListener(clickCallback15)
            this.ignoreEndButton.setOnClickListener(clickCallback16)
            this.saveButton.setOnClickListener(clickCallback2)
            this.resetButton.setOnClickListener(clickCallback17)
            // No plain change listener is given; the inverse watcher is what hears the user
            // toggling each switch.
            CompoundButtonBindingAdapter.setListeners(this.callTimeSwitch, null, nOnCheckedWatcher)
            CompoundButtonBindingAdapter.setListeners(this.ignoreSwitch, null, oOnCheckedWatcher)
            this.noReplyLabel.setOnClickListener(clickCallback3)
            this.noReplyButton.setOnClickListener(clickCallback4)
            this.noReplyValueLabel.setOnClickListener(clickCallback5)
            this.noReplyValueButton.setOnClickListener(clickCallback6)
        }
        // Label-to-element mapping is noReplyLabel 0, noReplyValueLabel 1, startTimeLabel 2,
        // endTimeLabel 3, callTimeLabel 4, ignoreStartLabel 5, ignoreEndLabel 6, and onClick uses
        // the same indices for pickers and clearing.
        if (dirty and 0x3802L != 0L) TextViewBindingAdapter.setText(startTimeLabel, time2Text)
        if (dirty and 0x3402L != 0L) TextViewBindingAdapter.setText(endTimeLabel, time3Text)
        if (dirty and 0x3082L != 0L)
            TextViewBindingAdapter.setText(callTimeLabel, time4Text)
        if (dirty and 0x3012L != 0L)
            TextViewBindingAdapter.setText(ignoreStartLabel, time5Text)
        if (dirty and 0x3102L != 0L)
            TextViewBindingAdapter.setText(ignoreEndLabel, time6Text)
        if (dirty and 0x3020L != 0L) {
            saveButton.isEnabled = saveEnabled
            // ignoreSwitch shows alarmEnabled; it is written only when its state differs, so an
            // unchanged value triggers no toggle.
            if (ignoreSwitch.isChecked != alarmEnabled) ignoreSwitch.isChecked = alarmEnabled
            noReplyRow.visibility = noReplyVisibility
        }
        // The save button's text is the formatted customTime.
        if (dirty and 0x3001L != 0L) TextViewBindingAdapter.setText(saveButton, customTimeText)
        if (dirty and 0x3004L != 0L) {
            // callTimeSwitch shows ignoreEnabled, again written only when the state differs.
            if (callTimeSwitch.isChecked != ignoreChecked)
                callTimeSwitch.isChecked = ignoreChecked
        }
        if (dirty and 0x3042L != 0L) TextViewBindingAdapter.setText(noReplyLabel, time0Text)
        if (dirty and 0x300aL != 0L) TextViewBindingAdapter.setText(
            noReplyValueLabel,
            time1Text
        )
    }

    /**
     * A label opens the time picker for its element index and the button beside it clears that
     * element, e.g. startTimeLabel (7) opens picker 2 and startTimeButton (8) clears element 2;
     * the save button (2) passes -1, and 17 builds and submits the settings.
     */
    override fun onClick(sourceId: Int) {
        val viewModel = viewModel
        if (viewModel == null) {
            return
        }
        when (sourceId) {
            2 -> viewModel.showTimePicker(-1)

            3 -> viewModel.showTimePicker(0)

            4 -> viewModel.clearTime(0)

            5 -> viewModel.showTimePicker(1)

            6 -> viewModel.clearTime(1)

            7 -> viewModel.showTimePicker(2)

            8 -> viewModel.clearTime(2)

            9 -> viewModel.showTimePicker(3)

            10 -> viewModel.clearTime(3)

            11 -> viewModel.showTimePicker(4)

            12 -> viewModel.clearTime(4)

            13 -> viewModel.showTimePicker(5)

            14 -> viewModel.clearTime(5)

            15 -> viewModel.showTimePicker(6)

            16 -> viewModel.clearTime(6)

            17 -> {
                // isBusy doubles as a guard: a second tap while it is true returns before anything
                // is built.
                if (viewModel.isBusy.value == true) {
                    return
                }
                viewModel.isBusy.value = true
                // launched stays false when validation fails or any step before the launch throws,
                // and the finally block then clears isBusy so the screen is not left refreshing.
                var launched = false
                try {
                    if (viewModel.validateAlarmTimes()) {
                        val model = CallConfigModel()
                        // Encodings: callTimeType is 1 when alarmEnabled is true and 0 otherwise;
                        // ignoreType is 2 when ignoring is on and 0 otherwise, with ignore dates
                        // from today to a fixed far-future day when on and null when off.
                        model.callTimeType = (if (viewModel.alarmEnabled.value == true) 1 else 0).toShort()
                        model.callTime = viewModel.customTime.value
                        // Element values are copied in order, so index n of callTimes matches the
                        // element shown by label n; times.value must be non-null at this point.
                        model.callTimes = viewModel.times.value!!.map { localLiveData ->
                            localLiveData.value
                        }.toTypedArray()
                        model.ignoreType = (if (viewModel.ignoreEnabled.value == true) 2 else 0).toShort()
                        model.ignoreStartDate = if (viewModel.ignoreEnabled.value == true) LocalDate.now() else null
                        model.ignoreEndDate = if (viewModel.ignoreEnabled.value == true) LocalDate.of(9999, 12, 30) else null
                        // noReplyAlert is set to 1 regardless of any switch state.
                        model.noReplyAlert = 1
                        val apiClient = ApiClient
                        // launch returns at once; the update itself clears isBusy when it ends, so
                        // a tap while it is under way builds no second update.
                        viewModel.viewModelScope.launch(Dispatchers.Main) {
                            // Running on Dispatchers.Main keeps the isBusy write on the main
                            // thread, where the LiveData value setter must be called.
                            try { AlarmUpdateLauncher(apiClient, model)() } finally { viewModel.isBusy.value = false }
                        }
                        launched = true
                    }
                } finally {
                    if (!launched) viewModel.isBusy.value = false
                }
            }
            else -> return
        }
    }

    /**
     * Pull-to-refresh asks the view model to reload; it does nothing while viewModel is null.
     */
    override fun onRefresh() {
        val localViewModel = viewModel
        if (localViewModel != null) localViewModel.reloadAlarmSettings()
    }

    /**
     * localFieldId is the slot given to updateLiveDataRegistration and sets bit 1 shl
     * localFieldId; fieldId 0 means the whole value changed. Returning true makes the base class
     * schedule executeBindings, while an unknown slot or other fieldId returns false and schedules
     * nothing. Example: an isBusy change arrives as slot 9, sets 512, and the next pass runs only
     * masks containing 0x200.
     */
    override fun onFieldChange(
        localFieldId: Int,
        `object`: Any?,
        fieldId: Int
    ): Boolean {
        var abool = false
        when (localFieldId) {
            0 -> if (fieldId == 0) {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 1
                }
                abool = true
            }
            1 -> if (fieldId == 0) {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 2
                }
                abool = true
            }
            2 -> if (fieldId == 0) {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 4
                }
                abool = true
            }
            3 -> if (fieldId == 0) {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 8
                }
                abool = true
            }
            4 -> if (fieldId == 0) {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 16
                }
                abool = true
            }
            5 -> if (fieldId == 0) {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 32
                }
                abool = true
            }
            6 -> if (fieldId == 0) {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 64
                }
                abool = true
            }
            7 -> if (fieldId == 0) {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 128
                }
                abool = true
            }
            8 -> if (fieldId == 0) {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 256
                }
                abool = true
            }
            9 -> if (fieldId == 0) {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 512
                }
                abool = true
            }
            10 -> if (fieldId == 0) {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 1024
                }
                abool = true
            }
            11 -> if (fieldId == 0) {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 2048
                }
                abool = true
            }
        }
        return abool
    }
}
