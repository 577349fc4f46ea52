/*
 * Runs the startup prompts in order after loading status: tutorial, GPS confirmation, alarm
 * confirmation, then the setup page. Each dialog step suspends until its callback resumes it. A
 * step resumes at once with false when its preference is not 0.
 */
package app.home

import app.action.AppHolder
import app.prefs.getActionBarPreference
import app.network.Analytics
import jp.taltevia.peacelite.R
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun StatusViewModel.startupDialogFlow(){
    loadStatus()

    val app = AppHolder.getApp()
    // 1. チュートリアル
    suspendCancellableCoroutine<Boolean?> {
        if (app.getActionBarPreference("TutorialShown")==0){
            Analytics.dispatch(this, "ShowTutorialDialog", DialogResultCallback(app,it))
        } else{
            it.resume(false)
        }
    }

    // 2. GPS確認
    suspendCancellableCoroutine<Boolean?> {
        if (app.getActionBarPreference("gps_confirmhown")==0){
            Analytics.dispatch(this, "ShowGpsDialog", GpsConfirmCallback(this,app,it))
        } else{
            it.resume(false)
        }
    }

    // 3. アラーム設定
    suspendCancellableCoroutine<Boolean?> {
        if (app.getActionBarPreference("alarm_confirmhown")==0){
            // The step resumes at once with the current firstResume, not with this dialog's
            // answer; DialogResultCallback later stores that answer for the next onResume.
            Analytics.dispatch(this, "ShowAlarmConfirm", DialogResultCallback(this,app))
            it.resume(this.firstResume)
        } else{
            it.resume(false)
        }
    }

    // 4. セットアップ
    suspendCancellableCoroutine<Boolean> {
        // The setup page is shown on every run of this flow while requireSetup stays true.
        if (requireSetup)
            Analytics.dispatch(this, "ShowPage", R.id.setupFragment)

        it.resume(this.requireSetup)
    }
}
