/*
 * Sends the alarm broadcast with an open check due on the server and follows what comes of it. The
 * receiver should poll the server, start SoundService in the foreground for that check and
 * schedule the snooze alarm. The ring then ends unanswered, and the test fires the snooze alarm by
 * hand and drives the same service instance through its second start. AlarmTestSupport supplies
 * the server and logged-in client, and restores the message handlers afterwards.
 */
package jp.taltevia.peacelite.alarm

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Vibrator
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.services.AlarmReceiver
import jp.taltevia.peacelite.services.SoundService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import playback.PlaybackTimerTask
import java.util.Timer

/** J11: the alarm broadcast polls the server, starts the ringing for the open check and sets the next alarm. */
@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {
    /**
     * Created with the test instance, so the server is started and the key logged in before the
     * test body runs.
     */
    private val support = AlarmTestSupport()

    @After
    fun stop() = support.stop()

    @Test
    fun alarmRingsForOpenCheckAndRingsAgainAtTheSnoozeWhenUnanswered() {
        val app = MyApplication.instance
        ringOneMinuteWithATone(app)
        // Leaves an unanswered check due for this account; its NotifyID is what the ringing
        // service has to carry.
        val check = support.server.createDueCheck(support.key)
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Lets exact alarms be scheduled under the shadow alarm manager.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val before = System.currentTimeMillis()
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java))
        // Waits for the receiver's background work to get as far as setting the next alarm.
        support.waitFor { alarms.peekNextScheduledAlarm() != null }

        val started = shadowOf(app).nextStartedService
        assertEquals(SoundService::class.java.name, started.component!!.className)
        assertEquals("ForeGround", started.getStringExtra("Command"))
        assertEquals(check.NotifyID.toString(), started.getStringExtra("ID"))
        assertTrue(support.server.requests().contains("POST api/appservice/notify/query"))
        // The open check rings again after the server's snooze time, an absolute epoch time.
        val snooze = alarms.peekNextScheduledAlarm()!!
        // Compared with the wall clock taken before the broadcast, which holds only if
        // triggerAtTime is an epoch time and not time since boot.
        assertTrue(snooze.triggerAtTime > before)

        // The ring ends unanswered (what its timer runs), then the snooze alarm fires: a full ring again.
        val service = Robolectric.buildService(SoundService::class.java, started).create().startCommand(0, 1)
        // Runs the ring's timer task once by hand instead of waiting a minute; the new Timer is
        // only passed in, and nothing is scheduled on it.
        PlaybackTimerTask(service.get(), Timer(), 1).run()
        // Its VibratorManager.cancel() does not reach Robolectric's vibrator; cancel as the device does.
        val vibrator = app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.cancel()
        // Fires the snooze alarm's PendingIntent, which has to lead to a new start of
        // SoundService.
        snooze.operation!!.send()
        support.waitFor { shadowOf(app).peekNextStartedService() != null }
        // Delivers that new start to the same service instance, with start id 2.
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        assertTrue(service.get().player!!.isPlaying)
        assertTrue(shadowOf(vibrator).isVibrating)
        assertEquals("停止", shadowOf(service.get()).lastForegroundNotification.actions.single().title)
        // The service is still running after the first ring ended; it has not stopped itself.
        assertFalse(shadowOf(service.get()).isStoppedBySelf)
    }
}
