/*
 * Exercises the settings pages on a MainActivity run by AppDriver against a ReplacementServer. It
 * covers the config menu's buttons, the call times with the time picker and back navigation, the
 * ringtone, the SMS number and a picked contact. setUp starts the server, logs the key in,
 * installs a fake content provider for media and contacts, grants notification permission and
 * settles the activity; tearDown puts the original message handlers back and stops the server.
 * record() swaps chosen message names for handlers that only append to sent, so a test can check
 * which page was asked for without the app navigating.
 */
package jp.taltevia.peacelite.config

import jp.taltevia.peacelite.logIn
import jp.taltevia.peacelite.pointAppAt
import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.action.ActionInvoker
import app.action.AppHolder
import androidx.databinding.DataBindingUtil
import app.timepicker.ui.TimePickerDialog
import app.alarm.AlarmSettingsViewModel
import app.alarm.AlarmSettingsViewModel2
import app.alarm.PlaceholderViewModel
import app.alarm.billing.ApiClient
import app.network.Analytics
import app.network.Subscription
import app.ui.binding.CallConfigBinding
import app.ui.binding.NavButtonsBinding
import java.time.LocalTime
import jp.taltevia.peacelite.AppDriver
import jp.taltevia.peacelite.MainActivity
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.ui.config.CheckConfigFragment
import jp.taltevia.peacelite.ui.config.SettingSmsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import prefs.LoginPrefs
import stubserver.ReplacementServer
import util.BindingAdapters

/** J15-J17 on the main activity against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class ConfigTest {
    /**
     * The key logged in by setUp; server.account(key) reads back what the app saved.
     */
    private val key = "PSL-A1B2-C3D4-E5F6"
    private lateinit var server: ReplacementServer
    private lateinit var driver: AppDriver
    private val sent = ArrayList<Pair<String, Any?>>()
    /**
     * The handlers as they were when the test instance was made; tearDown restores them, since
     * record() changes the shared map.
     */
    private val saved = HashMap(Analytics.handlers)

    /** The device's stores: one alarm ringtone, "Bell", and one contact (data/5) with a mail address. */
    class DeviceStore : ContentProvider() {
        override fun onCreate() = true
        // Builds its columns from the caller's projection. Contacts data 5 gives one row with a
        // name and a mail address. Any uri containing internal gives one tone row: id 7, title
        // Bell, and the third requested column's name with its quotes stripped. Anything else,
        // such as contacts data 6, gives an empty cursor.
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(p).apply {
            if (uri.authority == "com.android.contacts" && uri.lastPathSegment == "5") addRow(arrayOf("Hanako", "hanako@example.jp"))
            else if ("internal" in uri.toString()) addRow(arrayOf(7, "Bell", p!![2].trim('"'), "bell"))
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Before
    fun setUp() {
        server = ReplacementServer.start(0)
        pointAppAt(server.url())
        logIn(key, "config-test")
        // The same provider class serves both the media and the contacts authorities.
        Robolectric.setupContentProvider(DeviceStore::class.java, "media")
        Robolectric.setupContentProvider(DeviceStore::class.java, "com.android.contacts")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // settle() lets the start-up requests and the first page finish before a test begins.
        driver = AppDriver().start(MainActivity::class.java).settle()
    }

    @After
    fun tearDown() {
        Analytics.handlers.clear()
        Analytics.handlers.putAll(saved)
        server.stop()
    }

    /** Records the messages [names] instead of serving them. */
    private fun record(vararg names: String) = names.forEach { name ->
        Analytics.handlers[name] = Subscription(this, object : ActionInvoker {
            // Records p1 and returns Unit without passing the message on to the app.
            override fun invoke(p0: Any?, p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? = Unit.also { sent.add(name to p1) }
        })
    }

    /**
     * The text of the newest alert dialog's message; this fails if the newest dialog has no
     * message view.
     */
    private fun alertText() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Inflated without a parent, so the view is only used for its binding and is never on screen.
     */
    private fun inflate(layout: Int) = driver.activity.layoutInflater.inflate(layout, null)

    @Test
    fun configButtonsOpenTheSettingsPagesAndGoBack() {
        record("ShowPage", "BackPage")
        val binding = NavButtonsBinding(inflate(R.layout.fragment_config))
        binding.viewModel = PlaceholderViewModel()
        binding.executePendingBindings()
        // Clicks all five buttons in order: the first four send ShowPage and the fifth sends
        // BackPage.
        listOf(binding.object0, binding.object1, binding.object2, binding.object3, binding.object4).forEach { it.performClick() }
        val config = BindingAdapters.findNavController(driver.activity).graph.findNode(R.id.configMenuButton)!!
        // Each recorded ShowPage argument is an action id on the config destination, resolved here
        // to the destination it leads to.
        val pages = sent.take(4).map { config.getAction(it.second as Int)!!.destinationId }
        assertEquals(listOf(R.id.checkConfigFragment, R.id.setting_navigation, R.id.tourokuFragment, R.id.score), pages)
        assertEquals("BackPage" to null, sent[4])
    }

    @Test
    fun savedCallTimesComeBackAndATooCloseOneIsRefused() {
        record("SetAlarmTime")
        // Scoped to the activity, so any fragment of this activity asking for the same class gets
        // this instance.
        val model = ViewModelProvider(driver.activity as MainActivity)[AlarmSettingsViewModel2::class.java]
        val binding = CallConfigBinding(inflate(R.layout.fragment_check_config)).also { it.viewModel = model }
        model.onResume()
        driver.settle()
        // After onResume the server's saved call time, 08:00, is in slot 1.
        assertEquals(LocalTime.of(8, 0), model.times.value!![1].value)
        model.times.value!![1].value = LocalTime.of(7, 30)
        // The binding's click handler with 17 sends the edited times to the server.
        binding.onClick(17)
        driver.settle()
        assertEquals(LocalTime.of(7, 30), server.account(key).setting.CallTimes[1])
        // The server's next call time comes back through SetAlarmTime, which is recorded here
        // instead of setting an alarm.
        assertEquals(server.account(key).nextCall, sent.single().second)
        // The local value is cleared first, so 07:30 after the reload can only come from the
        // server.
        model.times.value!![1].value = null
        model.reloadAlarmSettings()
        driver.settle()
        assertEquals(LocalTime.of(7, 30), model.times.value!![1].value)

        // 23:00 and 00:30 in neighbouring slots are only 90 minutes apart across midnight; the
        // save is refused with an alert naming the two days, and the server keeps 07:30.
        model.times.value!![1].value = LocalTime.of(23, 0)
        model.times.value!![2].value = LocalTime.of(0, 30)
        binding.onClick(17)
        driver.settle()
        assertTrue(alertText().startsWith("月曜日と火曜日"))
        assertEquals(LocalTime.of(7, 30), server.account(key).setting.CallTimes[1])

        // A save the server refuses (the login has expired) is reported as failed.
        model.times.value!![2].value = LocalTime.of(8, 0)
        ApiClient.client.authToken = "expired"
        binding.onClick(17)
        driver.settle()
        assertEquals("更新に失敗しました", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backAfterATimeIsPickedLeavesTheCallTimePage() {
        // AppHolder is shared across tests, so its dialog is cleared so nothing left from an
        // earlier test is taken for this page's dialog.
        AppHolder.dialog = null
        val navController = BindingAdapters.findNavController(driver.activity)
        navController.navigate(R.id.configMenuButton)
        navController.navigate(R.id.checkConfigFragment)
        // Settling with quietMs 300 after each step lets the navigation and fragment changes
        // finish before the next lookup.
        driver.settle(quietMs = 300)
        // The page's binding handler with 3 opens the time picker, which is then looked up as a
        // fragment.
        DataBindingUtil.getBinding<CallConfigBinding>(driver.fragment<CheckConfigFragment>().requireView())!!.onClick(3)
        driver.settle(quietMs = 300)
        // Confirms a time; afterwards back has to leave the page and not only close the picker.
        driver.fragment<TimePickerDialog>().requireView().findViewById<View>(R.id.btn_ok).performClick()
        driver.settle(quietMs = 300)
        Analytics.dispatch(this, "BackPage")
        driver.settle(quietMs = 300)
        assertEquals(R.id.configMenuButton, navController.currentDestination?.id)
    }

    @Test
    fun ringtoneAndContactsAreSavedAndAnInvalidPhoneIsRefused() {
        val model = ViewModelProvider(driver.activity as MainActivity)[AlarmSettingsViewModel::class.java]
        model.onResume()
        driver.settle()
        assertEquals(server.account(key).contract.NickName, model.nickName.value)
        // Lists the tones served by DeviceStore; position 1 is clicked and the positive button
        // confirms the choice.
        model.showRingTones()
        (ShadowDialog.getLatestDialog() as AlertDialog).apply {
            listView.performItemClick(null, 1, 1)
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        driver.settle()
        // Bell can't be opened by the player (no such file here): its preview plays nothing.
        model.previewRingTone()
        assertFalse(model.isPlaying.value == true)
        model.validateAndSave(0)
        driver.settle()
        // The uri built from the tone's id 7 is saved in LoginPrefs.
        assertEquals("content://media/internal/audio/media/7", LoginPrefs["selected_ring_tone"])
        // With ready set, loadSettings shows the saved tone by the title the provider gives it,
        // Bell.
        model.ready = true
        model.loadSettings()
        driver.settle()
        assertEquals("Bell", model.selectedRingTone.value)

        // The SMS page as the settings page's button opens it.
        BindingAdapters.findNavController(driver.activity).navigate(R.id.setting_navigation)
        driver.settle()
        driver.activity.findViewById<View>(R.id.settingSmsButton).performClick()
        driver.settle()
        val sms = driver.fragment<SettingSmsFragment>().binding
        val phone = server.account(key).contract.SmsPhone
        // A number with an unmatched parenthesis is refused with an alert, and the server keeps
        // the old number.
        sms.smsInput.setText("090-12(34")
        sms.saveButton.performClick()
        driver.settle()
        assertEquals("連絡先の電話番号の形式が無効です。", alertText())
        assertEquals(phone, server.account(key).contract.SmsPhone)
        sms.smsInput.setText("090-1234-5678")
        sms.saveButton.performClick()
        driver.settle()
        // A well-formed number is saved on the server as typed, hyphens included.
        assertEquals("090-1234-5678", server.account(key).contract.SmsPhone)

        // A contact that is gone by the time it is read changes nothing.
        val mail = server.account(key).contract.MailAddress1
        model.showContactDialog(1)
        // Answering the picker with contacts data 6 reads an empty cursor from DeviceStore, so the
        // address stays as it was.
        val gone = shadowOf(driver.activity).nextStartedActivityForResult
        shadowOf(driver.activity).receiveResult(gone.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.contacts/data/6")))
        driver.settle()
        assertEquals(mail, server.account(key).contract.MailAddress1)
        model.showContactDialog(1)
        val picker = shadowOf(driver.activity).nextStartedActivityForResult
        // The picker's intent is also the application's next started activity, and reading it
        // takes it off that queue.
        assertEquals(picker.intent, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        shadowOf(driver.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.contacts/data/5")))
        driver.settle()
        // Data 5 has a mail address, which becomes the contract's first address on the server.
        assertEquals("hanako@example.jp", server.account(key).contract.MailAddress1)

        // The saves above showed no toast; one the server refuses (the login has expired) says so.
        assertEquals(0, ShadowToast.shownToastCount())
        ApiClient.client.authToken = "expired"
        model.validateAndSave(0)
        driver.settle()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.contract_error), ShadowToast.getTextOfLatestToast())
    }
}
