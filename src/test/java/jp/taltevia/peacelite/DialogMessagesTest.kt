/*
 * Drives each dialog message through Analytics.dispatch on a MainActivity started by Robolectric,
 * then checks what it leaves behind. Depending on the message, that is a scheduled alarm, a
 * permission request, a started activity, a callback answer, or a fragment found by its tag with
 * the dispatched values in its view model. Each test starts its own activity first, because the
 * handlers act on the activity in front. The main looper is then idled so posted work such as
 * fragment transactions finishes before anything is looked up.
 */
package jp.taltevia.peacelite

import app.action.AppHolder
import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.os.Looper
import android.widget.Button
import androidx.fragment.app.DialogFragment
import app.model.MapDialog
import app.status.ArticleDialog
import app.timepicker.ui.TimePickerDialog
import java.time.LocalTime
import app.network.Analytics
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/** The messages DialogActionDispatcher serves, sent through the router on a running MainActivity. */
@RunWith(RobolectricTestRunner::class)
class DialogMessagesTest {

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The dialogs shown here stay in AppHolder.dialog, where other tests' "BackPage" would find them. */
    @After
    fun forgetTheDialog() {
        AppHolder.dialog = null
    }

    @Test
    fun setAlarmTimeSchedulesTheAlarmClock() {
        start()
        // Set before the dispatch, so exact alarms count as permitted when the handler schedules.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Three hours ahead keeps the time in the future, and clearing the nanos leaves a value
        // that converts to whole milliseconds.
        val time = LocalDateTime.now().plusHours(3).withNano(0)
        Analytics.dispatch(this, "SetAlarmTime", time)
        val alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java)
        val expected = time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // peekNextScheduledAlarm gives null when nothing was scheduled, so the safe call turns a
        // missing alarm into a failed equality rather than an exception.
        assertEquals(expected, shadowOf(alarmManager).peekNextScheduledAlarm()?.triggerAtMs)
    }

    @Test
    fun startGpsServiceAsksForTheLocationPermission() {
        // Granted beforehand, so the only request is the location one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = start()
        Analytics.dispatch(this, "StartGpsService", null)
        // The request is posted from a background thread.
        val end = System.currentTimeMillis() + 5000
        // Polls for up to 5 seconds in 20 ms rounds, idling the main looper each round so the
        // posted request lands. If time runs out, lastRequestedPermission stays null and the read
        // below fails.
        while (shadowOf(activity).lastRequestedPermission == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
        val permissions = shadowOf(activity).lastRequestedPermission.requestedPermissions
        assertTrue(permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
    }

    @Test
    fun showMapDialogShowsThePlace() {
        val activity = start()
        // The view model is expected to carry 139.76 as longitude and 15.0f as zoom; only those
        // two values are checked.
        Analytics.dispatch(this, "ShowMapDialog", 35.68, 139.76, 15.0f, null)
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("MapDialg") as MapDialog
        assertTrue(dialog.isAdded)
        // A delta of 0.0 demands the exact double that was dispatched.
        assertEquals(139.76, dialog.viewModel.longitude, 0.0)
        assertEquals(15.0f, dialog.viewModel.zoom)
    }

    @Test
    fun showMainOpensMainActivityAndClosesTheLoginScreen() {
        // A bare Activity registered as loginActivity lets the test see whether ShowMain finishes
        // it.
        val login = Robolectric.buildActivity(Activity::class.java).setup().get()
        (RuntimeEnvironment.getApplication() as MyApplication).loginActivity = login
        Analytics.dispatch(this, "ShowMain", null)
        idle()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun showTimeDialogGivesThePickedTime() {
        val activity = start()
        var picked: LocalTime? = null
        // The lambda stores whatever the dialog reports. Pressing OK without touching the picker
        // must report the same 07:30 the dialog opened with.
        Analytics.dispatch(this, "ShowTimeDialog", LocalTime.of(7, 30), { time: LocalTime? -> picked = time })
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("TimeDialog") as TimePickerDialog
        dialog.requireView().findViewById<Button>(R.id.btn_ok).performClick()
        idle()
        assertEquals(LocalTime.of(7, 30), picked)
    }

    @Test
    fun showTermsDialogShowsTheTitleAndText() {
        val activity = start()
        Analytics.dispatch(this, "ShowTermsDialog", "利用規約", "第1条")
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("TermDialog") as ArticleDialog
        assertEquals("利用規約", dialog.viewModel.busyState.value)
        assertEquals("第1条", dialog.viewModel.messageState.value)
    }

    @Test
    fun gpsAndTutorialDialogsAnswerTheirCallbacks() {
        val activity = start()
        val answers = ArrayList<Any?>()
        // Both dialogs go through the same steps: dispatch with a recording callback, idle so the
        // fragment is added under its tag, dismiss, then idle again so the dismissal runs.
        for ((message, tag) in listOf("ShowGpsDialog" to "GpsDialog", "ShowTutorialDialog" to "TutorialDialog")) {
            Analytics.dispatch(this, message, { answer: Any? -> answers.add(answer) })
            idle()
            (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dismiss()
            idle()
        }
        // Two answers in total show that dismissal reached the callbacks; the answers' values are
        // not checked.
        assertEquals(2, answers.size)
    }
}
