/*
 * On resume, sends the screen to the splash page until the app_initialized preference is true.
 * After that, if needsRefresh is set and serialKey is non-empty, it runs VerifySerialKeyAction on
 * the main dispatcher.
 */
package app.purchase

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.action.AppHolder
import app.network.Analytics
import app.prefs.getBooleanPreference
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.models.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StartupViewModel : ViewModel() {

    // 画面に出力するものはLiveDataに保持する
    val serialKeyData : MutableLiveData<String> = MutableLiveData()
    val state : MutableLiveData<Boolean> = MutableLiveData(false)

    var serialKey : String? = null
    var forceRefresh : Boolean = false
    var needsRefresh : Boolean = false

    override fun onResume() {
        super.onResume()

        // セットアップが完了していなければ遷移する
        if (!AppHolder.app.getBooleanPreference("app_initialized", false)) {
            Analytics.dispatch(this, "ShowPage", R.id.navigation_splash)
        } else {


            if (needsRefresh) {
                if (serialKey != null && serialKey != "") {
                    viewModelScope.launch(Dispatchers.Main) {
                        VerifySerialKeyAction(this@StartupViewModel).invoke()
                    }
                }

                // This is cleared even when serialKey is null or empty, so one resume consumes
                // each refresh request.
                needsRefresh = false
            }
        }
    }
}
