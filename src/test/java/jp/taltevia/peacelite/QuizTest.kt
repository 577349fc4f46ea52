/*
 * Drives the quiz screens and view models against a ReplacementServer on a free port, with the
 * account key logged in so every request carries its token. The @Before step marks the first-start
 * dialogs as done, starts the server, points ApiClient at it and logs in. The @After step stops
 * the server, so each test works against a fresh one. Some tests call view models directly and
 * poll with idleUntil. Others start MainActivity through AppDriver and click through views, then
 * check the rendered screen text and the server's account state.
 */
package jp.taltevia.peacelite

import android.view.ViewGroup
import android.view.View
import android.widget.TextView
import android.widget.Button
import android.text.Spanned
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.viewModelScope
import app.alarm.ChoiceViewModel
import app.alarm.billing.ApiClient
import app.home.LinkSpan
import app.home.QuizViewModel
import app.network.Analytics
import jp.taltevia.peacelite.models.QuizeAnswerModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubserver.ReplacementServer
import util.BindingAdapters
import util.sequence.ChoiceListener

/** J14 against the replacement server: quiz to result, quiz points, quiz rank. */
@RunWith(RobolectricTestRunner::class)
class QuizTest {

    /**
     * The key used at login; server.account(key) later reads this account's quiz rank and points
     * back from the server.
     */
    private val key = "PSL-A1B2-C3D4-E5F6"
    private lateinit var server: ReplacementServer

    @Before
    fun login() {
        // The tutorial and GPS dialogs of a first start are taken as answered: a dialog in front
        // would take the "back to home" of the result page.
        BindingAdapters.writeInt(1, RuntimeEnvironment.getApplication(), "TutorialShown")
        BindingAdapters.writeInt(-1, RuntimeEnvironment.getApplication(), "gps_confirmhown")
        // Port 0 lets the server take any free port, so its url has to be read back and handed to
        // the app before logging in.
        server = ReplacementServer.start(0)
        pointAppAt(server.url())
        // Logs in as device quiz-test and leaves the token on the shared ApiClient, which the view
        // models below send their requests with.
        logIn(key, "quiz-test")
    }

    @After
    fun stop() = server.stop()

    @Test
    fun severalRightAnswersAreJoined() {
        val viewModel = QuizViewModel()
        val answer = QuizeAnswerModel().apply { QuizeID = 2; Answer = ""; AnswerID = 1 }
        // sendAnswer suspends on the network, so it runs in the view model's own scope on Main;
        // the test then pumps the main looper until point is set, the value it takes as the sign
        // that the answer was handled.
        viewModel.viewModelScope.launch(Dispatchers.Main) { viewModel.sendAnswer(ApiClient, answer) }
        idleUntil { viewModel.point.value != null }
        // Quiz 2 has several right answers, and they come back as one text joined by the Japanese
        // comma, with isMultiAnswer set.
        assertEquals("豚に真珠、馬の耳に念仏", viewModel.answerText.value)
        assertEquals(true, viewModel.isMultiAnswer.value)
    }

    @Test
    fun chosenRankSavedAndReadBack() {
        // A ChoiceListener over 4 choices, invoked with index 2, saves that rank; the wait is on
        // the rank stored by the server, not on any view.
        ChoiceListener(4, ChoiceViewModel())(2)
        idleUntil { server.account(key).quizeRank == 2 }
        // A fresh view model has to read the rank back on onResume, so the check proves the rank
        // was stored by the server and not only held by the first model.
        val viewModel = ChoiceViewModel()
        viewModel.onResume()
        idleUntil { viewModel.selectedIndex == 2 }
        assertEquals("上級", viewModel.selectedLabel.value)
    }

    @Test
    fun rankAndPointsPagesOpenFromTheQuizPages() {
        val driver = AppDriver().start(MainActivity::class.java)
        val activity = driver.activity as MainActivity
        activity.binding.navView.findViewById<Button>(R.id.questionMenuButton).performClick()
        idleUntil { activity.findViewById<TextView>(R.id.message_txt) != null }
        val message = activity.findViewById<TextView>(R.id.message_txt)
        (message.text as Spanned).getSpans(0, message.text.length, LinkSpan::class.java)[0].onClick(message)
        idleUntil { driver.screen().contains("button: 初級") }
        // Opens the points page through the same ShowPage message the app sends, with R.id.score
        // as the page; 20 is the account's points before any quiz is answered.
        Analytics.dispatch(this, "ShowPage", R.id.score)
        idleUntil { driver.screen().contains("text: 20") }
    }

    /** The shown button with this text. */
    private fun button(view: View, text: String): Button? =
        if (view is Button && view.isShown && view.text.toString() == text) view
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { button(group.getChildAt(it), text) } }

    @Test
    fun quizFromTheMenuToTheResultPage() {
        val driver = AppDriver().start(MainActivity::class.java)
        val activity = driver.activity as MainActivity
        val screen = activity.window.decorView
        activity.binding.navView.findViewById<Button>(R.id.questionMenuButton).performClick()
        // button() walks the decor view depth first and skips views that are not shown, so a
        // button in a hidden page is never picked.
        idleUntil { button(screen, "クイズを始める") != null }
        button(screen, "クイズを始める")!!.performClick()
        idleUntil { driver.screen().contains("「子どもの日」は何月何日？") }
        val submit = button(screen, "回答する")!!
        // Submit stays disabled until an answer is chosen.
        assertEquals(false, submit.isEnabled)
        // The choice button stands before the submit button; it opens the list of the answers.
        (submit.parent as ViewGroup).let { it.getChildAt(it.indexOfChild(submit) - 1) }.performClick()
        idleUntil { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        idleUntil { submit.isEnabled }
        submit.performClick()
        // screen() renders each view as a "kind: text" line, which is why the next check joins two
        // text lines with a newline.
        idleUntil { driver.screen().contains("獲得ポイント：10") }
        assertTrue(driver.screen(), driver.screen().contains("text: 正解\ntext: 5月5日"))
        // The account held 20 points before (as the points page shows), and this right answer
        // earned 10, so 20 + 10 = 30.
        assertEquals(30, server.account(key).points)
        button(screen, "ホームへ")!!.performClick()
        // The home button has to lead back to the main menu destination.
        idleUntil { BindingAdapters.findNavController(activity).currentDestination?.id == R.id.mainMenuButton }
    }
}
