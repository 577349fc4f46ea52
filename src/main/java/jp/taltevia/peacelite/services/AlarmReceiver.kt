/*
 * Receiver for the poll alarm. onReceive restores the auth token when none is set and describes
 * the device in an AppDeviceLocationModel. It then starts AlarmUpdateTask on a new thread with the
 * application, ApiClient, the current time, a Handler on the main looper and the receiver itself.
 * onReceive returns as soon as the thread is started.
 */
package jp.taltevia.peacelite.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.alarm.billing.AlarmUpdateTask
import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.models.AppDeviceLocationModel
import prefs.LoginPrefs

/**
 * Receives the alarm clock set by StartupTasks.scheduleAlarm and runs the poll on a thread:
 * AlarmUpdateTask asks the server (POST notify/query) with the device's location, rings for an
 * open check and sets the next alarm. Times are epoch ms, so the poll gets the current time as
 * its base.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val application = context.applicationContext as MyApplication
        // The alarm may start the process before any login of this run: the saved token is used.
        if (ApiClient.client.authToken == null) {
            ApiClient.client.authToken = LoginPrefs["login_info"]
        }
        val model = AppDeviceLocationModel()
        // The device fields are filled on every alarm, so each poll carries the current androidId
        // and the latest appMessageID.
        model.DeviceUniqueID = MyApplication.androidId
        model.DeviceName = Build.MODEL
        model.AppMessageID = MyApplication.appMessageID
        val handler = Handler(Looper.getMainLooper())
        // The work runs on its own thread because onReceive runs on the main thread.
        Thread(AlarmUpdateTask(application, model, ApiClient, true, System.currentTimeMillis(), handler, this)).start()
    }
}
