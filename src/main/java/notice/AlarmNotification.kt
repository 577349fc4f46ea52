/*
 * Builds alarm notifications on one channel, creating that channel on demand so callers need not
 * set it up beforehand.
 */
package notice

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import jp.taltevia.peacelite.R

/**
 * The alarm notification: one high-importance channel for the safety-check calls.
 */
object AlarmNotification {

    /**
     * The system stores channels by this ID; once a channel exists, its importance is kept by the
     * system, so changing IMPORTANCE_HIGH below does not affect devices that already have the
     * channel.
     */
    const val CHANNEL_ID = "peacelite_alarm"

    /**
     * A builder on the alarm channel with the given title and message, creating the channel first
     * when the device has none yet.
     */
    fun createNotificationBuilder(context: Context, title: String, message: String): NotificationCompat.Builder {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is only created when the lookup finds none under CHANNEL_ID.
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.alarm_channel_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            manager.createNotificationChannel(channel)
        }
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
    }
}
