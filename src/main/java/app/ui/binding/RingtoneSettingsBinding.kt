/*
 * Binds a setup-screen view model to twenty-one mapped views and routes eleven buttons through one
 * onClick by id. executeBindings takes and clears the pending bits under the object lock. Bit
 * values 1 to 16 match LiveData slots 0 to 4 reported by onFieldChange, and bit 32 belongs to
 * every slot's mask, so it refreshes all five values. Bit 64, set by init and invalidateAll, marks
 * a full pass that also sets the static HTML texts, click listeners and text watchers. Bits 128 to
 * 1024 only record, within a pass, which branch was taken.
 */
package app.ui.binding

import android.text.Html
import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.util.DateFormatter
import app.alarm.TimeDialogCallback
import app.contact.ContactDialogCallback
import app.network.Analytics
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import java.time.LocalTime
import jp.taltevia.peacelite.R

/**
 * 時刻・連絡先・着信音を設定する画面のDataBinding。
 */
class RingtoneSettingsBinding(view: View) :
    ProfileBinding(null, view, 5),
    ClickHandler {

    /**
     * Starts at -1 (all bits) until init sets 64; read and cleared only under synchronized(this),
     * so bits set while a pass runs wait for the next one.
     */
    var dirtyFlags: Long = -1L

    val saveClickListener: ClickListener
    val clearClickListener: ClickListener
    val previewClickListener: ClickListener
    val testClickListener: ClickListener
    val startClickListener: ClickListener
    val timeClickListener: ClickListener
    val resetClickListener: ClickListener
    val contactClickListener: ClickListener
    val pickClickListener: ClickListener
    val backClickListener: ClickListener
    val playClickListener: ClickListener

    val descriptionText: TextView
    val startButton: Button
    val titleText: TextView
    @JvmField
    val nameInput: EditText
    val stopButton: Button
    val previewButton: Button
    val actionButton: Button
    val resetButton: Button
    @JvmField
    val volumeInput: EditText
    val clearButton: Button
    val saveButton: Button
    val summaryText: TextView
    val contactButton: Button
    val playButton: Button
    val playStopButton: Button
    val nextButton: Button
    /**
     * Watchers with indexes 0 and 1, attached to nameInput and volumeInput during the full pass.
     */
    val nameInputListener = ProfileTextWatcher(this, 0)
    val volumeInputListener = ProfileTextWatcher(this, 1)

    init {
        // Twenty-one slots; indexMap places four views found by id into slots 17 to 20, which are
        // only type-checked here and not kept.
        val bindings = mapBindings(null, view, 21, null, indexMap)
        bindings[17] as LinearLayout
        bindings[18] as LinearLayout
        bindings[19] as LinearLayout
        bindings[20] as LinearLayout
        (bindings[0] as FrameLayout).tag = null
        descriptionText = bindings[1] as TextView
        descriptionText.tag = null
        startButton = bindings[10] as Button
        startButton.tag = null
        titleText = bindings[11] as TextView
        titleText.tag = null
        nameInput = bindings[12] as EditText
        nameInput.tag = null
        stopButton = bindings[13] as Button
        stopButton.tag = null
        previewButton = bindings[14] as Button
        previewButton.tag = null
        actionButton = bindings[15] as Button
        actionButton.tag = null
        resetButton = bindings[16] as Button
        resetButton.tag = null
        volumeInput = bindings[2] as EditText
        volumeInput.tag = null
        clearButton = bindings[3] as Button
        clearButton.tag = null
        saveButton = bindings[4] as Button
        saveButton.tag = null
        summaryText = bindings[5] as TextView
        summaryText.tag = null
        contactButton = bindings[6] as Button
        contactButton.tag = null
        playButton = bindings[7] as Button
        playButton.tag = null
        playStopButton = bindings[8] as Button
        playStopButton.tag = null
        nextButton = bindings[9] as Button
        nextButton.tag = null
        setRootTag(view)
        // These ids are the values onClick switches on; which button gets which listener is
        // decided in the full pass below.
        saveClickListener = ClickListener(this, 6)
        clearClickListener = ClickListener(this, 2)
        previewClickListener = ClickListener(this, 1)
        testClickListener = ClickListener(this, 9)
        startClickListener = ClickListener(this, 7)
        timeClickListener = ClickListener(this, 3)
        resetClickListener = ClickListener(this, 10)
        contactClickListener = ClickListener(this, 8)
        pickClickListener = ClickListener(this, 4)
        backClickListener = ClickListener(this, 11)
        playClickListener = ClickListener(this, 5)
        synchronized(this) { dirtyFlags = 64L }
        requestRebind()
    }

    // ビット0〜4: 各 LiveData の変更、ビット6: 初回バインド
    override fun executeBindings() {
        // Snapshot and clear atomically; each value below is computed only when its bits are
        // present in this snapshot.
        var flags = synchronized(this) {
            val pending = dirtyFlags
            dirtyFlags = 0L
            pending
        }

        val model = viewModel
        // 97 is bits 1, 32 and 64, so the time format resource is looked up only when the call
        // time is refreshed and is 0 otherwise.
        val timeFlags = flags and 97L
        val timeFormatRes = if (timeFlags != 0L) R.string.format_time else 0
        var callTimeText: String? = null
        var smsPhoneText: String? = null
        var ringToneName: String? = null
        var isNullOrEmpty = false
        var playLabel: String? = null
        var nicknameText: String? = null

        if ((flags and 127L) != 0L) {
            if (timeFlags != 0L) {
                val callTime = model?.callTime
                updateLiveDataRegistration(0, callTime)
                // Registering slot 0 routes later call-time changes to onFieldChange with id 0;
                // slots 1 to 4 below follow the same pattern.
                callTimeText = DateFormatter.format(callTime?.value as LocalTime?, timeFormatRes)
            }

            // 98, 100, 104 and 112 follow the pattern of 97: one slot bit plus 32 and 64.
            val hasSmsPhone = (flags and 98L) != 0L
            if (hasSmsPhone) {
                val smsPhone = model?.smsPhone
                updateLiveDataRegistration(1, smsPhone)
                smsPhoneText = smsPhone?.value as String?
            }

            val hasSelectedRingTone = (flags and 100L) != 0L
            if (hasSelectedRingTone) {
                val selectedRingTone = model?.selectedRingTone
                updateLiveDataRegistration(2, selectedRingTone)
                ringToneName = selectedRingTone?.value as String?
                isNullOrEmpty = ringToneName == null
                // Only null sets bit 256 and takes the fallback label below; an empty name sets
                // bit 128 and is shown as is.
                flags = if (isNullOrEmpty) flags or 256L else flags or 128L
            }

            val hasPlaying = (flags and 104L) != 0L
            if (hasPlaying) {
                val playing = model?.isPlaying
                updateLiveDataRegistration(3, playing)
                // safeUnbox turns a null value into false, so a missing state picks the
                // not-playing label.
                val isPlaying = safeUnbox(playing?.value as Boolean?)
                flags = if (isPlaying) flags or 1024L else flags or 512L
                playLabel = playStopButton.resources.getString(if (isPlaying) 2131886164 else 2131886119)
            }

            val hasNickname = (flags and 112L) != 0L
            if (hasNickname) {
                val nickname = model?.nickname
                updateLiveDataRegistration(4, nickname)
                nicknameText = nickname?.value as String?
            }
        }

        val hasSelectedRingTone = (flags and 100L) != 0L
        // Example: selectedRingTone holding null gives playButton a string from resources, and
        // holding a name shows that name; when bits 4, 32 and 64 are all clear, soundName stays
        // null and the button is left untouched.
        val soundName = if (hasSelectedRingTone) {
            if (isNullOrEmpty) playButton.resources.getString(2131886565) else ringToneName
        } else {
            null
        }

        // Full pass only: static texts are parsed from HTML resources in compact mode, and each
        // button gets its listener here once, since listeners do not depend on model values.
        if ((flags and 64L) != 0L) {
            TextViewBindingAdapter.setText(descriptionText, Html.fromHtml(descriptionText.resources.getString(R.string.setup_description), Html.FROM_HTML_MODE_COMPACT))
            startButton.setOnClickListener(startClickListener)
            TextViewBindingAdapter.setText(titleText, Html.fromHtml(titleText.resources.getString(R.string.setup_title), Html.FROM_HTML_MODE_COMPACT))
            TextViewBindingAdapter.setTextWatcher(nameInput, null, null, null, nameInputListener)
            stopButton.setOnClickListener(contactClickListener)
            previewButton.setOnClickListener(testClickListener)
            actionButton.setOnClickListener(resetClickListener)
            resetButton.setOnClickListener(backClickListener)
            TextViewBindingAdapter.setTextWatcher(volumeInput, null, null, null, volumeInputListener)
            clearButton.setOnClickListener(previewClickListener)
            saveButton.setOnClickListener(clearClickListener)
            TextViewBindingAdapter.setText(summaryText, Html.fromHtml(summaryText.resources.getString(R.string.setup_summary), Html.FROM_HTML_MODE_COMPACT))
            contactButton.setOnClickListener(timeClickListener)
            playButton.setOnClickListener(pickClickListener)
            playStopButton.setOnClickListener(playClickListener)
            nextButton.setOnClickListener(saveClickListener)
        }

        // Each view is written only when its source's bit, 32 or 64 is set: nameInput shows
        // smsPhone, volumeInput the nickname, contactButton the formatted call time.
        if ((flags and 98L) != 0L) {
            TextViewBindingAdapter.setText(nameInput, smsPhoneText)
        }
        if ((flags and 112L) != 0L) {
            TextViewBindingAdapter.setText(volumeInput, nicknameText)
        }
        if ((flags and 97L) != 0L) {
            TextViewBindingAdapter.setText(contactButton, callTimeText)
        }
        if (hasSelectedRingTone) {
            TextViewBindingAdapter.setText(playButton, soundName)
        }
        if ((flags and 104L) != 0L) {
            TextViewBindingAdapter.setText(playStopButton, playLabel)
        }
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) { return dirtyFlags != 0L }
    }

    /**
     * Assignment, not or: 64 is in every mask, so a full pass refreshes every value and reattaches
     * the listeners regardless.
     */
    override fun invalidateAll() {
        synchronized(this) { dirtyFlags = 64L }
        requestRebind()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    /**
     * Slot n sets bit 1 shl n, so slot 3 sets 8; slot 2 holds a MediatorLiveData and the others
     * MutableLiveData, and any index other than 0 is rejected.
     */
    override fun onFieldChange(id: Int, value: Any?, index: Int): Boolean {
        return when (id) {
            0 -> {
                val m = value as MutableLiveData<*>?
                if (index != 0) return false
                synchronized(this) { dirtyFlags = dirtyFlags or 0x1L }
                true
            }
            1 -> {
                val m = value as MutableLiveData<*>?
                if (index != 0) return false
                synchronized(this) { dirtyFlags = dirtyFlags or 0x2L }
                true
            }
            2 -> {
                val m = value as MediatorLiveData<*>?
                if (index != 0) return false
                synchronized(this) { dirtyFlags = dirtyFlags or 0x4L }
                true
            }
            3 -> {
                val m = value as MutableLiveData<*>?
                if (index != 0) return false
                synchronized(this) { dirtyFlags = dirtyFlags or 0x8L }
                true
            }
            4 -> {
                val m = value as MutableLiveData<*>?
                if (index != 0) return false
                synchronized(this) { dirtyFlags = dirtyFlags or 0x10L }
                true
            }
            else -> false
        }
    }

    override fun onClick(id: Int) {
        // Without a model every click is ignored; ids 1, 6 and 9 advance a step, and 2, 7 and 10
        // go back.
        val model = viewModel ?: return
        when (id) {
            1, 6, 9 -> model.nextStep()
            2, 7, 10 -> model.previousStep()
            3 -> {
                val current = model.callTime.value as LocalTime?
                val defaultTime = current ?: LocalTime.of(10, 0, 0)
                val listener = TimeDialogCallback(8, model)
                Analytics.dispatch(model, "ShowTimeDialog", defaultTime, listener)
            }
            4 -> model.showRingTones()
            5 -> {
                // Only an exact true stops playback; false or null starts a preview.
                if (model.isPlaying.value == true) model.stopRingtone() else model.previewRingTone()
            }
            8 -> {
                // The contact dialog is requested with false as its argument and a callback bound
                // to the model.
                val listener = ContactDialogCallback(model, 1)
                Analytics.dispatch(model, "ShowContactDialog", java.lang.Boolean.FALSE, listener)
            }
            11 -> {
                Analytics.dispatch(model, "BackToHome")
                Analytics.dispatch(model, "BackToHome")
            }
        }
    }

    companion object {
        @JvmField
        val indexMap = SparseIntArray().apply {
            put(2131231254, 17)
            put(2131231255, 18)
            put(2131231256, 19)
            put(2131231257, 20)
        }
    }
}
