/*
 * Checks the answer history. An answer with a position is recorded for a new check directly
 * through the API, and then the history is loaded into the view model. Rows are bound by hand from
 * that data, and the test checks each row's result text and that the map button asks for the map
 * dialog with the answer's latitude.
 */
package jp.taltevia.peacelite.alarm

import android.view.LayoutInflater
import android.view.View
import app.alarm.billing.ApiClient
import app.home.notifyAnswer
import app.model.NotifyViewModel
import app.ui.binding.NotifyViewHolder
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.models.AnswerModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J13: the history lists the checks newest first with the recorded answer; a row's map button asks for the map dialog. */
@RunWith(RobolectricTestRunner::class)
class NotifyHistoryTest {
    private val support = AlarmTestSupport()

    @After
    fun stop() = support.stop()

    @Test
    fun listShowsTheAnswerAndItsMapButtonOpensTheMap() {
        val check = support.server.createDueCheck(support.key)
        runBlocking {
            // Records an answer with choice 1 and a position through the API, so the list has an
            // answered row with a location.
            notifyAnswer(ApiClient, AnswerModel().apply { notifyID = check.NotifyID; choiceID = 1; latitude = 35.68; longitude = 139.76 })
        }
        val viewModel = NotifyViewModel()
        viewModel.onResume()
        support.waitFor { viewModel.notifyModels.value != null }
        val first = viewModel.notifyModels.value!!.first()
        // The newly created check is first, since the list is newest first.
        assertEquals(check.NotifyID, first.NotifyID)
        assertTrue(viewModel.hasNotifications.value!!)

        // Bound by hand with the view model and model set, then executePendingBindings applies the
        // texts and the button visibility at once.
        val row = NotifyViewHolder(LayoutInflater.from(MyApplication.instance).inflate(R.layout.item_notify, null))
        row.viewModel = viewModel
        row.model = first
        row.executePendingBindings()
        assertEquals(MyApplication.instance.getString(R.string.push_result_used), row.choiceView.text)
        val other = NotifyViewHolder(LayoutInflater.from(MyApplication.instance).inflate(R.layout.item_notify, null))
        // A row for a check answered with choice 2, which has to be in the account's history
        // already, shows the other-result text instead.
        other.model = viewModel.notifyModels.value!!.first { it.ChoiceID == 2.toShort() }
        other.executePendingBindings()
        assertEquals(MyApplication.instance.getString(R.string.push_result_other), other.choiceView.text)
        assertEquals(View.VISIBLE, row.mapButton.visibility)
        row.mapButton.performClick()
        // The map button sends ShowMapDialog with the answer's latitude as its argument.
        assertEquals(listOf<Pair<String, Any?>>("ShowMapDialog" to 35.68), support.sent)
    }
}
