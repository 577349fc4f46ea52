package jp.taltevia.peacelite.alarm

import app.model.NotifyViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J13: the history lists the checks newest first, with the recorded answer. */
@RunWith(RobolectricTestRunner::class)
class NotifyHistoryTest {
    private val support = AlarmTestSupport()

    @After
    fun stop() = support.stop()

    @Test
    fun refreshListsTheChecks() {
        val check = support.server.createDueCheck(support.key)
        val viewModel = NotifyViewModel()
        viewModel.onResume()
        support.waitFor { viewModel.notifyModels.value != null }
        val list = viewModel.notifyModels.value!!
        assertEquals(check.NotifyID, list.first().NotifyID)
        assertTrue(viewModel.hasNotifications.value!!)
        assertTrue(list.drop(1).all { it.ChoiceID != null })
        assertEquals(false, viewModel.isBusy.value)
    }
}
