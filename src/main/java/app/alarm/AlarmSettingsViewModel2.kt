/*
 * Holds the alarm settings screen state: an on/off switch, seven per-day times and a separate
 * custom time that is used when the switch is off. Resuming reloads the settings through
 * runCallConfigLoadTask after raising isBusy. The time picker opens through an event that carries
 * an AlarmTimeUpdater for the chosen slot, and validateAlarmTimes checks the values and sends all
 * errors as one alert.
 */
package app.alarm

import app.network.Analytics
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.alarm.billing.ApiClient
import java.time.LocalTime
import jp.taltevia.peacelite.models.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AlarmSettingsViewModel2 : ViewModel() {
    val alarmEnabled = MutableLiveData(false)
    val isLoaded = MutableLiveData(false)
    /** On when calls are paused (IgnoreType 2 in the settings). */
    val ignoreEnabled = MutableLiveData(false)
    val customTime = MutableLiveData<LocalTime?>()
    /**
     * Seven slots, indexed 0 to 6, each starting at DEFAULT_TIME; a null slot means that day has
     * no time. Only alarmEnabled is a source, so isDirty is set by changes to the switch while
     * times is observed.
     */
    val times = MediatorLiveData<Array<MutableLiveData<LocalTime?>>>().also {
        it.value = (0..6).map {
            MutableLiveData<LocalTime?>(
                DEFAULT_TIME
            )
        }.toTypedArray()
        it.addSource(alarmEnabled, ::onTimeChanged)
    }
    var isDirty = false

    private fun onTimeChanged(newValue: Boolean) {
        isDirty = true
    }

    fun clearTime(id: Int) {
        times.value!![id].value = null
    }

    fun reloadAlarmSettings(){
        isBusy.value = true
        viewModelScope.launch(Dispatchers.Main) {
            runCallConfigLoadTask(this@AlarmSettingsViewModel2, ApiClient)
        }
    }

    override fun onResume() {
        super.onResume()
        reloadAlarmSettings()
    }

    fun showTimePicker(id: Int) {
        // A negative id selects customTime; ids 0 to 6 select a day slot, and any higher id
        // throws.
        val mutableLiveData = if (id < 0) customTime else times.value!![id]
        val time = mutableLiveData.value ?: DEFAULT_TIME
        Analytics.dispatch(this, "ShowTimeDialog", time, AlarmTimeUpdater(id, this))
    }

    companion object {
        private val DEFAULT_TIME: LocalTime = LocalTime.of(10, 0, 0, 0)
        private val DAY_NAMES =
            arrayOf("日", "月", "火", "水", "木", "金", "土", "日")
    }

    fun validateAlarmTimes(): Boolean {
        val error =
            if (alarmEnabled.value == true) {
                this.times.run {
                    var message =
                        if (value?.any { it.value != null } == true) ""
                        else "安否確認時刻を１件以上登録してください"
                    if (value != null) {
                        (0..6).forEach {
                            // Day 6 wraps to day 0, so the last slot is checked against the first.
                            val nextDayPast = it == 6
                            val foward = if (nextDayPast) 0 else it + 1
                            val forwardItem = value?.get(foward)?.value
                            val backwardItem = value?.get(it)?.value
                            if (backwardItem != null && forwardItem != null) {
                                // the following day's time is always one day later
                                val interval = (forwardItem.toSecondOfDay() + 86400) -
                                        backwardItem.toSecondOfDay()
                                // Example: 23:00 followed by 00:30 gives (1800 + 86400) - 82800 =
                                // 5400 seconds, which is under 7200, so a line is added for that
                                // pair.
                                if (interval < 7200) {
                                    if (message != "") message += "\n"
                                    message += "${DAY_NAMES[it]}曜日と${DAY_NAMES[foward]}曜日の時間の間隔を２時間以上に設定してください。"
                                }
                            }
                        }
                    }
                    message
                }
            } else {
                // With the switch off, only customTime is checked: any value passes and null gives
                // the error.
                customTime.value?.let { "" }
                    ?: "安否確認時刻を設定してください"
            }
        // An empty string means the values are valid; otherwise the newline-joined messages go out
        // in one alert and false is returned.
        if (error != "") {
            Analytics.dispatch(this, "ShowAlert", error)
            return false
        }
        return true
    }
}
