/*
 * Checks the check page's view model against a due check on the server. On resume it reads a
 * simulated GPS fix, loads the greeting and stops the ringing service. An answer then sends the
 * choice with that position and asks only for the thanks page. A send for an unknown check asks
 * only for the retry page.
 */
package jp.taltevia.peacelite.alarm

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import app.home.NotifyViewModel
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.services.SoundService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J12: the check page's view model loads the due check and sends the answer with the location. */
@RunWith(RobolectricTestRunner::class)
class CheckAnswerTest {
    private val support = AlarmTestSupport()

    @After
    fun stop() = support.stop()

    @Test
    fun answerWithLocationIsRecordedAndThanksShown() {
        val app = MyApplication.instance
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A GPS fix for the view model to pick up after onResume; its latitude is checked later on
        // the answer the server recorded.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.68; longitude = 139.76 })
        val check = support.server.createDueCheck(support.key)

        val viewModel = NotifyViewModel()
        viewModel.notifyId = check.NotifyID
        viewModel.onResume()
        // Waits until the location has been read; the checks just below expect the greeting to be
        // loaded and the ringing service stopped by then.
        support.waitFor { viewModel.location != null }
        assertTrue(viewModel.greetingDetail.value!!.endsWith("さん"))
        assertEquals(SoundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        viewModel.sendAnswer(1)
        support.waitFor { support.sent.isNotEmpty() }
        // A successful send asks for the thanks page and nothing else.
        assertEquals(listOf("ShowPage" to R.id.thanksFragment), support.sent)
        val answer = support.server.account(support.key).answers.single()
        assertEquals(35.68, answer.Latitude!!, 0.001)
        // The check created above now holds choice 1.
        assertEquals(1.toShort(), check.ChoiceID)
        assertTrue(viewModel.greetingResult.value!!.isNotEmpty())
    }

    @Test
    fun failedSendGoesToRetryPage() {
        val viewModel = NotifyViewModel()
        // The server never created a check with this id, so the send fails and only the retry page
        // is asked for, with no argument.
        viewModel.notifyId = 9999
        viewModel.sendAnswer(1)
        support.waitFor { support.sent.isNotEmpty() }
        assertEquals(listOf<Pair<String, Any?>>("ShowRetryPage" to null), support.sent)
    }
}
