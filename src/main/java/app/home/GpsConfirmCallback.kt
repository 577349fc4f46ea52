/*
 * Records the answer to the GPS prompt and resumes the suspended startup step: true starts the GPS
 * service and stores 1, false stores -1, and null stores nothing.
 */
package app.home

import app.prefs.saveIntPreference
import app.network.Analytics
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
            Analytics.dispatch(sender, "StartGpsService", StartGpsServiceAction)
            saveIntPreference(1, application, "gps_confirmhown")
        } else if (b==false){
            saveIntPreference(-1, application, "gps_confirmhown")
        }

        // Resumes with true only for true; a second resume of the same continuation would throw.
        continuation.resume(b==true)
    }
}
