/*
 * Runs the notify step for an open check and checks that SoundService rings in the foreground. The
 * notification shows the message and a single stop action, and the device vibrates while the
 * player plays. The stop action's intent is then delivered to the same service instance, which
 * ends the vibration. A restart with a null intent has to ring again.
 */
package jp.taltevia.peacelite.alarm

import android.content.Context
import android.os.Vibrator
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.models.AlarmModel
import jp.taltevia.peacelite.services.AlarmReceiver
import jp.taltevia.peacelite.services.SoundService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import runnables.NotifyRunnable

/** J11: an open check starts SoundService in the foreground; it rings with its notification until stopped. */
@RunWith(RobolectricTestRunner::class)
class SoundServiceTest {

    @Test
    fun openCheckRingsWithNotificationAndStopAction() {
        val app = MyApplication.instance
        ringOneMinuteWithATone(app)
        val model = AlarmModel().apply { message = "ご無事ですか"; notifyID = 12L }
        // Runs the notify step as the receiver would for a message with notify id 12; it queues
        // the start of SoundService.
        NotifyRunnable(AlarmReceiver(), app, model, 7).run()
        val intent = shadowOf(app).nextStartedService
        // The start is delivered by hand; start ids 3 to 5 number this service's starts in order.
        val controller = Robolectric.buildService(SoundService::class.java, intent).create().startCommand(0, 3)

        val notification = shadowOf(controller.get()).lastForegroundNotification
        assertEquals("ご無事ですか", notification.extras.getString("android.text"))
        assertEquals("停止", notification.actions.single().title)
        val vibrator = app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        assertTrue(shadowOf(vibrator).isVibrating)
        assertTrue(controller.get().player!!.isPlaying)

        // Sending the stop action queues another start of the service, and delivering it with
        // startCommand is what ends the vibration.
        notification.actions.single().actionIntent.send()
        controller.withIntent(shadowOf(app).nextStartedService).startCommand(0, 4)
        assertFalse(shadowOf(vibrator).isVibrating)

        // The system restarts the sticky service with no intent: it rings again, as with no command.
        controller.get().onStartCommand(null, 0, 5)
        assertTrue(controller.get().player!!.isPlaying)
    }
}
