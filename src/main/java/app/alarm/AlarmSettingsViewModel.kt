/*
 * Backs the alarm settings screen: it holds the nickname, two mail addresses, the SMS phone and
 * the alarm duration in LiveData, and saves them. On resume, loadSettings reads the stored alarm
 * time, resets the ringtone choice, raises isBusy and starts contractRequestJob. validateAndSave
 * checks the fields chosen by its index. On error it shows an alert; otherwise it writes the
 * ringtone and duration to preferences and sends a ContractModel through contractLaunchJob. The
 * ready flag is cleared by any field change and makes loadSettings return early.
 */
package app.alarm

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.alarm.billing.ApiClient
import app.network.Analytics
import prefs.LoginPrefs
import app.settings.AlarmPreferences
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.models.ContractModel
import jp.taltevia.peacelite.models.RingtoneViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AlarmSettingsViewModel : RingtoneViewModel() {
    companion object {
        // アラーム時間の選択肢
        @JvmField
        val alarmTimeValues = arrayOf(1, 2, 3, 5, 10)

        // アラーム時間の選択肢の表示名
        @JvmField
        val alarmTimeLabels: Array<String>

        init {
            // The application context must already be available when this companion is first
            // loaded, because the labels are resolved here.
            val ids = arrayOf(R.string.ring_1min, R.string.ring_2min, R.string.ring_3min, R.string.ring_5min, R.string.ring_10min)
            val context = MyApplication.appContext()
            alarmTimeLabels = ids.map { context.resources.getString(it) }.toTypedArray()
        }
    }

    val nickName = MutableLiveData<String>()
    val mailAddress1 = MutableLiveData<String>()
    val mailAddress2 = MutableLiveData<String>()
    val smsPhone = MutableLiveData<String>()

    val alarmTime = MutableLiveData<Int?>(null)
    val alarmTimeText = MutableLiveData<String?>(null)

    /**
     * An observer clears this on any change to the five fields, so loadSettings will not overwrite
     * edits.
     */
    @JvmField var ready = true
    init {
        nickName.observeForever { ready = false }
        mailAddress1.observeForever { ready = false }
        mailAddress2.observeForever { ready = false }
        smsPhone.observeForever { ready = false }
        // alarmTime already holds a value, so this observer fires at once on registration and
        // clears ready; the line below restores it.
        alarmTime.observeForever { ready = false }
        initRingtone()
        // 監視登録時の通知で変更扱いにならないよう戻す
        ready = true
    }

    fun onBackPressed(): Boolean {
        Analytics.dispatch(this, "BackPage")
        return true
    }

    override fun onResume() {
        super.onResume()
        loadSettings()
    }


    override fun onStop() {
        super.onStop()
        stopRingtone()
    }

    fun loadSettings() {
        // loadSettings itself sets alarmTime, which fires its observer and clears ready, so a
        // second call returns here unless ready is set true again.
        if(!ready) {
            return
        }
        val context = MyApplication.appContext()
        val time = AlarmPreferences.getSelectedAlarmTime(context)
        alarmTime.value = time
        // For time 5 the text is "5" followed by the token_minuate string; for null or 0 there is
        // no text.
        alarmTimeText.value = if(time==null || time==0) null else "${time}${context.resources.getString(R.string.token_minuate)}"
        selectedRingTone.value = null
        initRingtone(false)

        val api = ApiClient
        // validateAndSave does nothing while isBusy is true.
        isBusy.value = true
        viewModelScope.launch(Dispatchers.Main) {
            contractRequestJob(this@AlarmSettingsViewModel, api)
        }
    }

    fun showContactDialog(index:Int) {
        // Index 1 writes mailAddress1 and any other index writes mailAddress2; address is expected
        // to be a String or null. The mail-only check then runs.
        val callback = { _: Any?, address: Any? -> (if (index == 1) mailAddress1 else mailAddress2).value = address as String?; validateAndSave(2) }
        Analytics.dispatch(this, "ShowContactDialog", true, callback)
    }

    // 連絡先変更時のチェック
    fun validateAndSave(index:Int) {

        // isBusy is set before validation, so every early exit below has to clear it again.
        if(isBusy.value==true) return

        isBusy.value = true

        val resource = MyApplication.appContext().resources

        val nick = nickName
        val sms = smsPhone
        val mail2 = mailAddress2
        val mail1 = mailAddress1
        // -1 checks the name and that at least one contact is set, 0 checks the name, 1 checks the
        // SMS format, and 2 checks the mail formats and duplicates. Any other index checks
        // nothing. Several messages are joined with newlines.
        val error = when(index) {
            -1 -> {
                // 全てチェック
                var tmp = "お名前を入力してください。"
                if(nick.value!=null && nick.value!="") {tmp=""}
                if((sms.value==null || sms.value=="") &&
                    (mail1.value==null || mail1.value=="")&&
                    (mail2.value==null || mail2.value==""))
                {tmp = (if(tmp!="") tmp + "\n" else tmp) + "連絡先のSMSまたはメールを設定してください。" }

                tmp
            }
            0 -> {
                // 名前のみチェック
                if(nick.value==null || nick.value=="") "お名前を入力してください。" else ""
            }
            1 ->
                // SMSのみチェック
                if(sms.value==null || sms.value=="") "連絡先のSMSを設定してください。" else {
                    // Accepts digits with up to two hyphenated groups or one parenthesised group;
                    // "090-1234-5678" and "03(1234)5678" match, while "090-1234-5678-9" does not.
                    val regex = Regex("^\\d+((-?\\d+){0,2}|\\(\\d+\\)\\d+)\$")
                    if(!regex.matches(sms.value!!)) "連絡先の電話番号の形式が無効です。"else ""
                }
            2 ->
                // メールのみチェック
            {
                var tmp = ""
                val regex = Regex("^[a-zA-Z0-9.!#\$%&'*+/=?^_`{|}~-]+@[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*$")
                if(mail1.value!=null && mail1.value!="" && !regex.matches(mail1.value!!)) {tmp = "メールアドレス１の形式が無効です。"}
                if(mail2.value!=null && mail2.value!="" && !regex.matches(mail2.value!!)) {tmp = (if(tmp!="") tmp + "\n" else tmp) + "メールアドレス２の形式が無効です。"}
                // Two identical non-empty addresses are reported even when both are valid.
                if(mail1.value!=null && mail1.value!="" &&
                    mail2.value!=null && mail2.value!="" &&
                    mail1.value==mail2.value) {tmp = (if(tmp!="") tmp + "\n" else tmp) + "同じメールアドレスが設定されています。" }
                tmp
            }
            else ->
                ""
        }
        // エラーがある場合
        if( error != "") {
            // The alert shows the dialog title and the joined messages; nothing is saved on this
            // path.
            Analytics.dispatch(resource.getString(R.string.dialog_message_title),"ShowAlert",error)
            isBusy.value = false
            return
        }

        val context = MyApplication.appContext()

        // Alarm tone
        if( _selectedRingTone != null) {
            // With no ringtone selected, the key is removed from the "_secureprefs" file instead.
            LoginPrefs.putString("selected_ring_tone",_selectedRingTone!!.url)
        }
        else
        {
            val sp = context.getSharedPreferences(context.packageName + "_secureprefs", Context.MODE_PRIVATE)
            sp.edit().remove("selected_ring_tone").apply()
        }

        // Alarm time out
        if( alarmTime.value == null) {
            // デバイス保護ストレージへ移行した設定から削除する
            val name = context.packageName + "_preferences"
            val deviceContext = context.createDeviceProtectedStorageContext()
            deviceContext.getSharedPreferences(name, Context.MODE_PRIVATE)
            // This moves the file into device-protected storage first; if the move reports false,
            // the key is removed from the credential-protected file.
            val pref = if (deviceContext.moveSharedPreferencesFrom(context, name)) {
                deviceContext.getSharedPreferences(name, Context.MODE_PRIVATE)
            } else {
                context.getSharedPreferences(name, Context.MODE_PRIVATE)
            }
            pref.edit().remove("selected_alerm_time").apply()
        }
        else
        {
            AlarmPreferences.getPreferences(context).edit().putInt("selected_alerm_time",alarmTime.value!!).apply()
        }

        val model = ContractModel()
        // The nickname falls back to an empty string; the contact fields are sent as they are,
        // null included.
        model.NickName = nick.value ?: ""
        model.MailAddress1 = mail1.value
        model.MailAddress2 = mail2.value
        model.SmsPhone = sms.value
        val api = ApiClient
        // isBusy is still true when this method returns on the success path.
        viewModelScope.launch(Dispatchers.Main) {
            contractLaunchJob(this@AlarmSettingsViewModel, api, model)
        }
    }
}
