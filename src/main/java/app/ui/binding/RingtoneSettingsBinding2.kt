/*
 * Binds the ringtone settings screen to an AlarmSettingsViewModel through a dirty-bit scheme. Five
 * LiveData fields of the view model each own one bit of dirtyFlags, and onFieldChange sets that
 * bit when the field's value changes. executeBindings takes a snapshot of the flags, clears them,
 * then refreshes only the views whose mask matches. Bit 0x40 is the full-rebind bit set by init
 * and invalidateAll; it also attaches the click, refresh and text listeners. Each button's
 * ClickListener carries an id that onClick dispatches on, and pull-to-refresh reaches the view
 * model through onRefresh.
 */
package app.ui.binding

import android.view.View
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.refresh.RefreshLayouts
import app.alarm.AlarmSettingsViewModel
import app.alarm.ResetFlagCallback
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import app.ui.callback.RefreshCallback
import jp.taltevia.peacelite.R
import app.network.Analytics
import app.data.RouteDatabase

/**
 * The 5 passed to ViewDataBinding is the number of local field slots, matching the registration
 * slots 0 to 4 used in executeBindings and onFieldChange.
 */
class RingtoneSettingsBinding2(root: View) :
ViewDataBinding(null, root, 5),
    ClickHandler,
    RefreshCallback {

    /**
     * The flags are read and cleared under the same lock that onFieldChange uses, so a change
     * arriving during this pass sets a fresh bit for the next pass and is not lost.
     */
    override fun executeBindings() {
        var dirtyFlags: Long
        synchronized(this) {
            dirtyFlags = this.dirtyFlags
            this.dirtyFlags = 0
        }

        val data: AlarmSettingsViewModel? = viewModel

        var alarmTimeText: String? = null
        var label: String?
        var timeText: String? = null
        var nameNull = false
        var playIcon: String? = null
        var labelNull = false
        var isBusy = false
        var isPlaying = false

        // Each mask below is one LiveData bit plus 0x20 and 0x40, for example 0x61 for isBusy and
        // 0x68 for isPlaying, so a full rebind reads every field. If isPlaying alone changes, only
        // bit 0x8 is set and only the preview block runs.
        if ((dirtyFlags and 0x7f) != 0L) {
            if ((dirtyFlags and 0x61) != 0L) {
                val alarmTime = data?.isBusy
                // Slot 0 pairs with case 0 in onFieldChange, which sets bit 0x1 when this LiveData
                // changes; the registration is renewed on every pass that reads it.
                updateLiveDataRegistration(0, alarmTime)
                // A null view model or null value unboxes to false, so the refresh spinner is
                // stopped when there is no data.
                isBusy = safeUnbox(alarmTime?.value as Boolean?)
            }
            if ((dirtyFlags and 0x62) != 0L) {
                val alarmTime = data?.alarmTimeText
                updateLiveDataRegistration(1, alarmTime)
                alarmTimeText = alarmTime?.value as String?
                labelNull = alarmTimeText == null
                if ((dirtyFlags and 0x62) != 0L) {
                    dirtyFlags = dirtyFlags or (if (labelNull) 0x400 else 0x200).toLong()
                }
            }
            if ((dirtyFlags and 0x64) != 0L) {
                val alarmTime = data?.selectedRingTone
                updateLiveDataRegistration(2, alarmTime)
                timeText = alarmTime?.value as String?
                nameNull = timeText == null
                if ((dirtyFlags and 0x64) != 0L) {
                    dirtyFlags = dirtyFlags or (if (nameNull) 0x1000 else 0x800).toLong()
                }
            }
            if ((dirtyFlags and 0x68) != 0L) {
                val alarmTime = data?.isPlaying
                updateLiveDataRegistration(3, alarmTime)
                isPlaying = safeUnbox(alarmTime?.value as Boolean?)
                if ((dirtyFlags and 0x68) != 0L) {
                    dirtyFlags = dirtyFlags or (if (isPlaying) 0x100 else 0x80).toLong()
                }
                playIcon = if (isPlaying)
                    previewButton.resources.getString(2131886164)
                else
                    previewButton.resources.getString(2131886119)
            }
            // Without bit 0x10 or a full rebind, label stays null and the input field is left
            // alone, because its update uses the same 0x70 mask.
            if ((dirtyFlags and 0x70) != 0L) {
                val alarmTime = data?.nickName
                updateLiveDataRegistration(4, alarmTime)
                label = alarmTime?.value as String?
            } else {
                label = null
            }

        } else {
            label = null
        }
        // The fallback string is applied after all reads, so it covers a null value and a missing
        // view model alike.
        if (((dirtyFlags and 0x62) != 0L) && labelNull) {
            alarmTimeText = radioListButton.resources.getString(2131886552)
        }
        // Same fallback for the ringtone name, taken from showRingtonesButton's resources.
        if (((dirtyFlags and 0x64) != 0L) && nameNull) {
            timeText = showRingtonesButton.resources.getString(2131886565)
        }
        if ((dirtyFlags and 0x61) != 0L) {
            refreshLayout.isRefreshing = isBusy
        }
        // Listeners are attached only on a full rebind; a LiveData-only change such as 0x8 leaves
        // them in place.
        if ((dirtyFlags and 0x40) != 0L) {
            refreshLayout.setOnRefreshListener(refreshListener)
            RefreshLayouts.setUp(refreshLayout)
            // No before, on or after callbacks are given; inputTextWatcher goes in the last slot,
            // which the adapter calls on each text change.
            TextViewBindingAdapter.setTextWatcher(inputField, null, null, null, inputTextWatcher)
            showRingtonesButton.setOnClickListener(showRingtonesClickListener)
            previewButton.setOnClickListener(previewClickListener)
            radioListButton.setOnClickListener(radioListClickListener)
            pageButton.setOnClickListener(pageClickListener)
            gpsButton.setOnClickListener(gpsClickListener)
            resetButton.setOnClickListener(resetClickListener)
            dismissButton.setOnClickListener(dismissClickListener)
        }
        // Writing the input text only for bits 0x10, 0x20 or 0x40 keeps a rebind caused by another
        // field from overwriting what the user is typing.
        if ((dirtyFlags and 0x70) != 0L) {
            TextViewBindingAdapter.setText(inputField, label)
        }
        if ((dirtyFlags and 0x64) != 0L) {
            TextViewBindingAdapter.setText(showRingtonesButton, timeText)
        }
        if ((dirtyFlags and 0x68) != 0L) {
            TextViewBindingAdapter.setText(previewButton, playIcon)
        }
        if ((dirtyFlags and 0x62) != 0L) {
            TextViewBindingAdapter.setText(radioListButton, alarmTimeText)
        }
    }

    /**
     * Slot n sets bit 1 shl n, but only for field id 0, which data binding uses for a LiveData
     * value change. Returning true makes the base class schedule a rebind; any other slot or field
     * id is ignored.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        return when (localFieldId) {
            0 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x1L
                    }
                    true
                } else false
            }
            1 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x2L
                    }
                    true
                } else false
            }
            2 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x4L
                    }
                    true
                } else false
            }
            3 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x8L
                    }
                    true
                } else false
            }
            4 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x10L
                    }
                    true
                } else false
            }
            else -> false
        }
    }

    /**
     * This is true right after construction, because init leaves 0x40 set until the first
     * executeBindings.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return dirtyFlags != 0L
        }
    }

    /**
     * This replaces the flags rather than ORing into them; every mask includes 0x40, so all views
     * are still refreshed and all listeners reattached.
     */
    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x40
        }
        requestRebind()
    }

    /**
     * No variable id is accepted here; viewModel is assigned through its property instead.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }

    /**
     * The ids match the ClickListener fields built in init: 2 showRingtones, 3 preview, 4
     * radioList, 5 page, 6 gps, 7 reset, 8 dismiss. Each case does nothing while viewModel is
     * null.
     */
    override fun onClick(id: Int) {
        when (id) {
            2 -> viewModel?.showRingTones()
            3 -> viewModel?.also {
                // Preview works as a toggle: true stops playback, while false or null starts a
                // preview.
                if (it.isPlaying.value == true) {
                    it.stopRingtone()
                } else it.previewRingTone()
            }
            4 -> viewModel?.also { vm ->
                val alarmTime = vm.alarmTime
                // With no alarm time the list opens at index 0; a value absent from
                // alarmTimeValues yields -1 from indexOf, which is passed on unchanged.
                var selectedIndex = 0
                if (alarmTime.value != null) {
                    selectedIndex = AlarmSettingsViewModel.alarmTimeValues.indexOf(alarmTime.value!!)
                }
                Analytics.dispatch(vm, "ShowRadioList", "", AlarmSettingsViewModel.alarmTimeLabels, selectedIndex, ResetFlagCallback(4, vm))

            }
            5 -> viewModel?.also {
                Analytics.dispatch(it, "ShowPage", R.id.howToRingtone)
            }
            6 -> viewModel?.also {
                Analytics.dispatch(it, "ConfirmGps")
            }
            7 -> viewModel?.validateAndSave(0)
            8 -> viewModel?.onBackPressed()
        }
    }

    /**
     * ready is raised before loadSettings so the reload already sees it; the spinner state then
     * follows isBusy through bit 0x1.
     */
    override fun onRefresh() {
        viewModel?.also { data ->
            data.ready = true
            data.loadSettings()
        }
    }


    val pageClickListener: ClickListener

    val dismissClickListener: ClickListener

    val gpsClickListener: ClickListener

    val resetClickListener: ClickListener

    val showRingtonesClickListener: ClickListener

    val radioListClickListener: ClickListener

    val previewClickListener: ClickListener

    /**
     * This is read once at the start of each executeBindings. Assigning it sets no dirty bit, so
     * the views follow a new view model only after invalidateAll or a LiveData change.
     */
    var viewModel: AlarmSettingsViewModel? = null

    /**
     * Bits 0x1 to 0x10 belong to the LiveData slots and 0x40 to a full rebind; every shown access
     * after init happens under synchronized(this).
     */
    var dirtyFlags: Long

    val inputTextWatcher = RouteDatabase(29, this)

    val refreshLayout: SwipeRefreshLayout

    val inputField: EditText
    val previewButton: Button
    val radioListButton: Button
    val showRingtonesButton: Button
    val gpsButton : Button
    val pageButton : Button
    val resetButton: Button
    val dismissButton: Button

    val refreshListener = RefreshCallbackListener(3, this)

    init {
        // mapBindings returns the 9 tagged views of the layout, indexed by binding position. Each
        // tag is cleared once captured, and setRootTag links the root back to this binding.
        val bindings = mapBindings(null, root, 9, null, null)
        val binding = bindings[0] as SwipeRefreshLayout
        binding.tag = null
        refreshLayout = binding

        val binding1 = bindings[1] as EditText
        binding1.tag = null
        inputField = binding1
        val binding2 = bindings[2] as Button
        binding2.tag = null
        showRingtonesButton = binding2
        val binding3 = bindings[3] as Button
        binding3.tag = null
        previewButton = binding3
        val binding4 = bindings[4] as Button
        binding4.tag = null
        radioListButton = binding4
        val binding5 = bindings[5] as Button
        binding5.tag = null
        pageButton = binding5
        val binding6 = bindings[6] as Button
        binding6.tag = null
        gpsButton = binding6
        val binding7 = bindings[7] as Button
        binding7.tag = null
        resetButton = binding7
        val binding8 = bindings[8] as Button
        binding8.tag = null
        dismissButton = binding8
        setRootTag(root)
        // listeners
        resetClickListener = ClickListener(this, 7)
        showRingtonesClickListener = ClickListener(this, 2)
        previewClickListener = ClickListener(this, 3)
        radioListClickListener = ClickListener(this, 4)
        pageClickListener = ClickListener(this, 5)
        gpsClickListener = ClickListener(this, 6)
        dismissClickListener = ClickListener(this, 8)

        // The flags are first set to -1 to initialise the property, then replaced under the lock
        // with 0x40, so the first executeBindings performs a full bind.
        dirtyFlags = -1L
        synchronized(this) {
            dirtyFlags = 0x40
        }
        requestRebind()
    }


    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, root: ViewGroup?, attachToRoot: Boolean): RingtoneSettingsBinding2 =
            DataBindingUtil.inflate(inflater, R.layout.fragment_setting, root, attachToRoot)
    }
}
