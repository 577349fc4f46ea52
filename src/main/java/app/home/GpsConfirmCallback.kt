package app.home

import app.navigation.AppNavigator
import app.prefs.saveIntPreference
import app.jalmevio.Analytics
import jp.taltevia.peacelite.MyApplication
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class GpsConfirmCallback(
    val sender: StatusViewModel,
    val application: MyApplication,
    val continuation: CancellableContinuation<Boolean?>)
    : (Boolean?)->Unit {

    override fun invoke(b: Boolean?) {
        if (b==true){
            AppNavigator.send(Analytics.instance, sender, "StartGpsService", StartGpsServiceAction)
            saveIntPreference(1, application, "gps_confirmhown")
        } else if (b==false){
            saveIntPreference(-1, application, "gps_confirmhown")
        }

        continuation.resume(b==true)
    }
}
