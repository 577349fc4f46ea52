/*
 * Drives a four-page setup wizard in which step goes from 0 to 3. nextStep checks the current page
 * before moving forward, and previousStep moves back; each slides between the page views. Each
 * setup analytics event is logged at most once per instance, guarded by its flag. On page 3 it
 * saves the ringtone and alarm-time preferences, builds a SetupModel from the three inputs and
 * launches runSetup.
 */
package app.home

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.action.slideInOut
import app.action.slideOutIn
import app.alarm.billing.ApiClient
import app.analytics.AnalyticsLogger as Analytics
import app.network.Analytics as AppEvents
import prefs.LoginPrefs
import app.settings.AlarmPreferences
import jp.taltevia.peacelite.MyApplication
import jp.taltevia.peacelite.models.RingtoneViewModel
import jp.taltevia.peacelite.models.SetupModel
import java.time.LocalTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import jp.taltevia.peacelite.R

class SetupViewModel : RingtoneViewModel() {

    var step: Int = 0
    var setup1Logged = false
    var setup2Logged = false
    var setup3Logged = false
    var setup4Logged = false

    val nickname: MutableLiveData<String> = MutableLiveData()
    val callTime: MutableLiveData<LocalTime> = MutableLiveData()
    val smsPhone: MutableLiveData<String> = MutableLiveData()

    init {
        initRingtone()
    }

    fun previousStep() {
        // The decrement comes first, so the branch names the page being returned to. If step is
        // already 0 it becomes -1 and no branch slides.
        step--

        // view ids of the setup pages
        when (step) {
            0 -> slideOutIn(
                2131231255,
                2131231254,
                this,
            )

            1 -> slideOutIn(
                2131231256,
                2131231255,
                this,
            )

            2 -> slideOutIn(
                2131231257,
                2131231256,
                this,
            )
        }
    }

    fun nextStep() {
        // 入力値のバリデーション
        if (!this.validateInputs())
            // On failure step is not advanced, and validateInputs has already dispatched the
            // alert.
            return;

        step++;

        when (step) {
            1 -> {

                if (!setup2Logged) {
                    Analytics.logEvent("psl-setup2", null)
                    setup2Logged = true
                }
                slideInOut(
                    2131231254,
                    2131231255,
                    this
                );
            }

            2 -> {

                if (!setup3Logged) {
                    Analytics.logEvent("psl-setup3", null)
                    setup3Logged = true
                }
                slideInOut(
                    2131231255,
                    2131231256,
                    this
                );
            }

            3 -> {
                // The busy guard stops a repeated tap from saving and launching setup twice.
                // Validation runs again here with step now 3.
                if (isBusy.value != true) {

                    isBusy.value = true;

                    // 入力値のバリデーション
                    if (!this.validateInputs()) {
                        isBusy.value = false
                    } else {
                        // A selected ringtone's url goes to LoginPrefs. Without one, the key is
                        // removed from the private preferences file named after the package with
                        // the "_secureprefs" suffix.
                        if (_selectedRingTone != null)
                            LoginPrefs.putString("selected_ring_tone", _selectedRingTone!!.url);
                        else {
                            val context = MyApplication.getApp()
                            val prefsName = context.packageName + "_secureprefs"
                            val securePrefs =
                                context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                            securePrefs.edit {
                                remove("selected_ring_tone")
                            }
                        }

                        val preferences: SharedPreferences =
                            AlarmPreferences.getPreferences(MyApplication.getApp())

                        preferences.edit {
                            putInt("selected_alerm_time", 1)
                        }

                        val setupModel = SetupModel()
                        // Each !! throws if its field is still null, so the earlier pages must
                        // have set nickname, callTime and smsPhone.
                        setupModel.NickName = this.nickname.value!!
                        setupModel.CallTime = this.callTime.value!!
                        setupModel.SmsPhone = this.smsPhone.value!!

                        val c = ApiClient
                        // nextStep returns without waiting for this setup coroutine.
                        viewModelScope.launch(Dispatchers.Main) {
                            runSetup(this@SetupViewModel, c, setupModel)
                        }
                    }

                }

                // These lines run even when the busy guard or the repeated validation skipped the
                // save, so the last page is still shown.
                if (!setup4Logged) {
                    Analytics.logEvent("psl-setup4", null)
                    setup4Logged = true
                }
                slideInOut(
                    2131231256,
                    2131231257,
                    this
                );
            }
        }

    }

    /**
     * Collects one message per failed check and joins them with a newline, so two failures give
     * "first\nsecond". Any message raises a single alert and returns false.
     */
    fun validateInputs(): Boolean {

        // 入力値のバリデーション
        var message = ""
        if ((step == 0) && (nickname.value == null) || (nickname.value == "")) {
            message = "お名前を入力してください。"
        }

        if ((step == 1) && ((callTime.value == null))) {
            if (message != "")
                message += "\n"
            message += "体調チェック時刻を設定してください。"
        }

        if (step == 2) {
            if ((smsPhone.value == null) || (smsPhone.value == "")) {
                if (message != "")
                    message += "\n"
                message += "連絡先のSMSを設定してください。"
            } else {
                // Accepts digits alone, digits with up to two hyphen-separated groups, or digits
                // followed by a parenthesized group and more digits. So 090-1234-5678 and
                // 03(1234)5678 pass, while 090-1234-5678-9 fails.
                if (!Regex("^\\d+((-?\\d+){0,2}|\\(\\d+\\)\\d+)\$").matches(smsPhone.value!!))
                    message += "連絡先の電話番号の形式が無効です。"
            }
        }

        if (message != "") {
            AppEvents.dispatch(
                MyApplication.getApp().resources.getString(R.string.input_error_title),
                "ShowAlert",
                message,
            );
            return false;
        }
        return true;
    }

    override fun onResume() {
        super.onResume()
        // Logged on the first resume only, so returning to the screen does not repeat the event.
        if (!setup1Logged) {
            Analytics.logEvent("psl-setup1", null)
            setup1Logged = true
        }
    }

    override fun onStop() {
        super.onStop()
        stopRingtone();
    }


}
