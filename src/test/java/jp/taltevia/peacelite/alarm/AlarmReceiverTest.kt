package jp.taltevia.peacelite.alarm

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.services.AlarmReceiver
import jp.taltevia.peacelite.services.SoundService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/** J11: the alarm broadcast polls the server, starts the ringing for the open check and sets the next alarm. */
@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {
    private val support = AlarmTestSupport()

    @After
    fun stop() = support.stop()

    @Test
    fun alarmRingsForOpenCheckAndSchedulesTheSnooze() {
        val app = MyApplication.instance
        val check = support.server.createDueCheck(support.key)
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val before = System.currentTimeMillis()
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java))
        support.waitFor { alarms.peekNextScheduledAlarm() != null }

        val started = shadowOf(app).nextStartedService
        assertEquals(SoundService::class.java.name, started.component!!.className)
        assertEquals("ForeGround", started.getStringExtra("Command"))
        assertEquals(check.NotifyID.toString(), started.getStringExtra("ID"))
        assertTrue(support.server.requests().contains("POST api/appservice/notify/query"))
        // The open check rings again after the server's snooze time, an absolute epoch time.
        assertTrue(alarms.peekNextScheduledAlarm()!!.triggerAtTime > before)
    }
}
