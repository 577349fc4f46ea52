/*
 * Runs one alarm check: refreshes the device's coordinates, asks the server whether a notification
 * is due, posts one to handler if so, and always schedules the next check through StartupTasks.
 */
package app.alarm.billing

import android.os.Handler
import android.util.Log
import app.startup.StartupTasks
import services.LocationHelper as LocationProvider
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.models.AppDeviceLocationModel
import jp.taltevia.peacelite.services.AlarmReceiver
import runnables.NotifyRunnable

class AlarmUpdateTask(
    private val application: MyApplication,
    private val deviceLocation: AppDeviceLocationModel,
    private val apiClient: ApiClient,
    private val clearCache: Boolean,
    private val delay1: Long,
    private val handler:  Handler,
    private val receiver: AlarmReceiver
) : Runnable {

    override fun run() {
        // Any failure to read the location is swallowed; deviceLocation then keeps its previous
        // coordinates.
        val info = try {
            LocationProvider.lastLocation(application)
        } catch (e: Exception) {
            null
        }
        if (info != null) {
            deviceLocation.latitude = info.latitude
            deviceLocation.longitude = info.longitude
        }
        val resp = try {
            val resp = apiClient.queryNotify(deviceLocation)
            resp
        } catch (e: Exception) {
            Log.d("Debug", e.toString())
            null
        }
        // The cache is cleared after the query, whether or not it succeeded.
        if (clearCache)
            apiClient.client.cache=null
        var delay = 2L * 60L * 1000L + delay1
        if (resp!=null) {
            if (resp.notifyID !=null) {
                handler.post(
                    NotifyRunnable(
                        receiver,
                        application,
                        resp,
                        7
                    )
                )
            }
            // Example with delay1 = 30000: the default is 150000, and snoozeTime wins when it is
            // set. Otherwise a nextAlarmTime of 600000 is used, while a missing one counts as 0,
            // which is below 30000, so 150000 stays.
            delay = resp.snoozeTime ?: (if ((resp.nextAlarmTime?: 0L)<delay1) delay else resp.nextAlarmTime)
        }
        StartupTasks.instance.scheduleAlarm(
            delay,
            true
        )
    }

}
