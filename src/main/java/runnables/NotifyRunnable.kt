/*
 * Turns an open safety check found by the alarm into a start command for SoundService; every kind
 * other than 7 does nothing.
 */
package runnables

import android.content.Intent
import androidx.core.content.ContextCompat
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.models.AlarmModel
import jp.taltevia.peacelite.services.AlarmReceiver
import jp.taltevia.peacelite.services.SoundService

/**
 * Posted to the main thread when the alarm's query found an open safety check. Kind 7 starts
 * SoundService in the foreground: the notification shows the check's message, opens the app with
 * the check's ID when tapped, and the ringing runs for the stored minutes.
 */
class NotifyRunnable(
    val receiver: AlarmReceiver,
    val application: MyApplication,
    val model: AlarmModel,
    val kind: Int
) : Runnable {
    override fun run() {
        if (kind == 7) {
            val intent = Intent(application, SoundService::class.java)
            intent.putExtra("Command", "ForeGround")
            intent.putExtra("Message", model.message)
            // Because of the safe call, a null notifyID is passed on as a null extra rather than
            // the text "null".
            intent.putExtra("ID", model.notifyID?.toString())
            // With startForegroundService, the started service has to call startForeground shortly
            // after it starts.
            ContextCompat.startForegroundService(application, intent)
        }
    }
}
