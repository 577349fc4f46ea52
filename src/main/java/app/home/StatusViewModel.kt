/*
 * Holds the account status used on the home screen and drives the startup prompts. loadStatus
 * fetches contract data on the IO dispatcher, publishes the notify id, next alarm time and setup
 * flag, and may start a psl-update task. Each onResume first schedules the alarm if firstResume
 * was set, then launches startupDialogFlow, which calls loadStatus again.
 */
package app.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.action.AppHolder
import app.action.PslUpdateTask
import app.alarm.billing.ApiClient
import app.prefs.getAlarmTime
import app.prefs.getBooleanPreference
import app.startup.StartupTasks as Alarms
import jp.taltevia.peacelite.models.StatusModel
import jp.taltevia.peacelite.models.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.analytics.AnalyticsLogger

class StatusViewModel : ViewModel() {
    var notifyId: Long? = null
        private set

    val hasNotifyId = MutableLiveData<Boolean>(false)
    val nextAlarmTime = MutableLiveData<java.time.LocalDateTime?>(null)

    // Result of the alarm confirmation; when set, the alarm is scheduled on the next resume
    var firstResume: Boolean= false

    var requireSetup: Boolean=false
        private set

    suspend fun loadStatus(){
        val data = withContext(Dispatchers.IO) { ApiClient.client.getJson(StatusModel::class.java, "/api/appservice/contract/") }

        notifyId = data.notifyID
        // Setting LiveData.value needs the main thread; onResume launches the flow on
        // Dispatchers.Main.
        hasNotifyId.value = (notifyId != null)
        nextAlarmTime.value = data.nextAlermTime
        requireSetup = data.requireSetup

        val application = AppHolder.getApp()
        // The task starts only for billing accounts whose billing_started preference reads true.
        if (data.isBilling && application.getBooleanPreference("billing_started", true)){
            AnalyticsLogger.startTask("psl-update", PslUpdateTask(application,1))
        }

    }

    override fun onResume() {
        super.onResume()

        if (this.firstResume){
            val time = AppHolder.getApp().getAlarmTime()
            // A time of 0 or less skips scheduling, but the flag is still cleared below.
            if (time > 0L) {
                Alarms.instance.scheduleAlarm(time, false)
            }
            this.firstResume = false
        }

        this.viewModelScope.launch(Dispatchers.Main){
            startupDialogFlow()
        }
    }
}
