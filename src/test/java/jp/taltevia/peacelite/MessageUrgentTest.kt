package jp.taltevia.peacelite

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.LayoutInflater
import app.action.ActionInvoker
import app.alarm.billing.ApiClient
import app.network.Analytics
import app.network.Subscription
import app.ui.binding.BackButtonBinding
import app.ui.binding.MessageViewHolder
import app.ui.binding.UrgentViewHolder
import jp.taltevia.peacelite.models.AppLoginModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ReplacementServer
import urgent.data.UrgentDataViewModel
import viewmodel.ListViewModel

/** J20 messages and J21 urgent message: their view models and row/detail bindings against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class MessageUrgentTest {

    private lateinit var server: ReplacementServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val inflater get() = LayoutInflater.from(app)
    private val names = listOf("ShowPage", "AppTitle", "BackPage", "ShowAlert", "ShowToast", "ShowRetryPage")
    /** What the app asked the router for, as "message argument". */
    private val sent = ArrayList<String>()

    @Before
    fun setUp() {
        server = ReplacementServer.start(0)
        ApiClient.client.baseUrl = server.url()
        for (name in names) Analytics.handlers[name] = Subscription(this, object : ActionInvoker {
            override fun invoke(p0: Any?, p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? = sent.add("$name $p1")
        })
    }

    @After
    fun tearDown() {
        names.forEach { Analytics.handlers.remove(it) }
        server.stop()
    }

    private fun login(key: String, invite: Boolean) {
        ApiClient.client.authToken = ApiClient.login(AppLoginModel().apply { AppSerialKey = key; DeviceUniqueID = "device-1" }, invite).SecurityToken
    }

    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun messageListOpensTheRowInTheDetailAndMarksItRead() {
        login("PSL-A1B2-C3D4-E5F6", false)
        val viewModel = ListViewModel()
        viewModel.onResume()
        settle { viewModel.items.value != null }
        assertEquals(listOf(2L, 1L), viewModel.items.value!!.map { it.MessageID })
        val message = viewModel.items.value!![0]

        val row = MessageViewHolder(inflater.inflate(R.layout.item_message, null))
        row.viewModel = viewModel
        row.model = message
        row.executePendingBindings()
        row.container.performClick()
        val detail = BackButtonBinding(inflater.inflate(R.layout.fragment_message_detail, null))
        detail.viewModel = viewModel
        detail.executePendingBindings()
        assertEquals(message.Title, detail.titleText.text.toString())
        assertEquals(message.Message, detail.detailText.text.toString())
        assertTrue(sent.contains("ShowPage ${R.id.action_home_to_article}"))

        settle { server.account("PSL-A1B2-C3D4-E5F6").messages.first { it.MessageID == 2L }.ConfirmTime != null }
        assertTrue(server.account("PSL-A1B2-C3D4-E5F6").messages.first { it.MessageID == 2L }.ConfirmTime != null)
        detail.backButton.performClick()
        assertTrue(sent.contains("BackPage null"))
    }

    @Test
    fun urgentChoiceIsSentWithTheLocation() {
        login("PSL-A1B2-C3D4-E5F6", false)
        Robolectric.buildActivity(Activity::class.java).setup()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER)
            .apply { latitude = 35.68; longitude = 139.76; time = System.currentTimeMillis() })
        val viewModel = UrgentDataViewModel()
        viewModel.onResume()
        settle { viewModel.items.value != null }
        val choice = viewModel.items.value!![1]

        val row = UrgentViewHolder(inflater.inflate(R.layout.item_urgent, null))
        row.viewModel = viewModel
        row.message = choice
        row.executePendingBindings()
        row.container.performClick()
        val sends = server.account("PSL-A1B2-C3D4-E5F6").urgentSends
        settle { sends.isNotEmpty() && viewModel.isBusy.value == false }
        assertEquals(choice.ChoiceID, sends[0].ChoiceID)
        assertEquals(35.68, sends[0].Latitude!!, 1e-6)
        assertEquals(139.76, sends[0].Longitude!!, 1e-6)
        assertTrue(sent.contains("ShowToast ${choice.Caption}"))
    }

    @Test
    fun accountThatCannotSendGetsTheAlert() {
        login("INV-3141-5926", true)
        val viewModel = UrgentDataViewModel()
        viewModel.onResume()
        settle { sent.isNotEmpty() }
        assertEquals(listOf("ShowAlert " + app.getString(R.string.app_error_notlogon)), sent)
        assertEquals(false, viewModel.canSend.value)
    }
}
