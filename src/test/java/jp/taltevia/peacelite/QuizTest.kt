package jp.taltevia.peacelite

import android.os.Looper
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Button
import android.text.Spanned
import androidx.lifecycle.viewModelScope
import app.alarm.ChoiceViewModel
import app.alarm.MainViewModel
import app.alarm.billing.ApiClient
import app.home.AnswerSelectedCallback
import app.home.LinkSpan
import app.home.QuizViewModel
import app.json.JsonFactory
import app.network.Analytics
import app.ui.binding.StatusPanelBinding
import app.ui.binding.TextActionBinding
import jp.taltevia.peacelite.models.AppLoginModel
import jp.taltevia.peacelite.models.LoginResult
import jp.taltevia.peacelite.models.QuizeAnswerModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ReplacementServer
import util.BindingAdapters
import util.sequence.ChoiceListener

/** J14 against the replacement server: quiz to result, quiz points, quiz rank. */
@RunWith(RobolectricTestRunner::class)
class QuizTest {

    private val key = "PSL-A1B2-C3D4-E5F6"
    private lateinit var server: ReplacementServer

    @Before
    fun login() {
        // The tutorial and GPS dialogs of a first start are taken as answered: a dialog in front
        // would take the "back to home" of the result page.
        BindingAdapters.writeInt(1, RuntimeEnvironment.getApplication(), "TutorialShown")
        BindingAdapters.writeInt(-1, RuntimeEnvironment.getApplication(), "gps_confirmhown")
        server = ReplacementServer.start(0)
        System.setProperty("server_url", server.url())
        ApiClient.client.baseUrl = server.url()
        val login = AppLoginModel().apply { AppSerialKey = key; DeviceUniqueID = "quiz-test" }
        val response = ApiClient.client.sendPost("api/appservice/login", login)
        ApiClient.client.authToken = JsonFactory.fromJson(LoginResult::class.java, response.body?.string())!!.SecurityToken
    }

    @After
    fun stop() = server.stop()

    /** Runs the main looper until done holds (the view models' requests run on IO threads). */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(true, done())
    }

    @Test
    fun quizFromQuestionToResult() {
        val viewModel = QuizViewModel()
        viewModel.onResume()
        settle { viewModel.quizModel != null }
        assertEquals("「子どもの日」は何月何日？", viewModel.questionText.value)
        val choices = viewModel.answerSelection.value!!.map { it.Answer }.toTypedArray()
        AnswerSelectedCallback(viewModel, choices)(1)
        // What the quiz page's submit button sends for a choice quiz (answer index 0).
        val answer = QuizeAnswerModel().apply {
            QuizeID = viewModel.quizModel!!.QuizeID
            Answer = ""
            AnswerID = viewModel.messageText.value?.toShort()
        }
        viewModel.viewModelScope.launch(Dispatchers.Main) { viewModel.sendAnswer(ApiClient, answer) }
        settle { viewModel.point.value != null }
        assertEquals(true, viewModel.resultText.value)
        assertEquals(10, viewModel.point.value)
        assertEquals("5月5日", viewModel.answerText.value)
        assertEquals(30, server.account(key).points)
        // The result page shows the view model's result.
        val page = StatusPanelBinding(LayoutInflater.from(MyApplication.instance).inflate(R.layout.fragment_quize_result, null))
        page.viewModel = viewModel
        page.executePendingBindings()
        assertEquals("正解 / 5月5日 / 獲得ポイント：10", "${page.titleView.text} / ${page.subtitleView.text} / ${page.htmlView.text}")
    }

    @Test
    fun severalRightAnswersAreJoined() {
        val viewModel = QuizViewModel()
        val answer = QuizeAnswerModel().apply { QuizeID = 2; Answer = ""; AnswerID = 1 }
        viewModel.viewModelScope.launch(Dispatchers.Main) { viewModel.sendAnswer(ApiClient, answer) }
        settle { viewModel.point.value != null }
        assertEquals("豚に真珠、馬の耳に念仏", viewModel.answerText.value)
        assertEquals(true, viewModel.isMultiAnswer.value)
    }

    @Test
    fun pointsShown() {
        val viewModel = MainViewModel()
        viewModel.onResume()
        settle { viewModel.isBusy.value == false }
        val page = TextActionBinding(LayoutInflater.from(MyApplication.instance).inflate(R.layout.fragment_quize_point, null))
        page.viewModel = viewModel
        page.executePendingBindings()
        assertEquals("20", page.textView.text.toString())
    }

    @Test
    fun chosenRankSavedAndReadBack() {
        ChoiceListener(4, ChoiceViewModel())(2)
        settle { server.account(key).quizeRank == 2 }
        val viewModel = ChoiceViewModel()
        viewModel.onResume()
        settle { viewModel.selectedIndex == 2 }
        assertEquals("上級", viewModel.selectedLabel.value)
    }

    @Test
    fun rankAndPointsPagesOpenFromTheQuizPages() {
        val driver = AppDriver().start(MainActivity::class.java)
        val activity = driver.activity as MainActivity
        activity.binding.navView.findViewById<Button>(R.id.questionMenuButton).performClick()
        settle { activity.findViewById<TextView>(R.id.message_txt) != null }
        val message = activity.findViewById<TextView>(R.id.message_txt)
        (message.text as Spanned).getSpans(0, message.text.length, LinkSpan::class.java)[0].onClick(message)
        settle { driver.screen().contains("button: 初級") }
        Analytics.dispatch(this, "ShowPage", R.id.score)
        settle { driver.screen().contains("text: 20") }
    }
}
