/*
 * Moves the GPS permission request onto the handler's thread; every kind other than 4 does
 * nothing.
 */
package app.task

import android.os.Handler
import app.alarm.billing.ApiClient
import app.home.StartGpsServiceAction
import app.network.Analytics
import jp.taltevia.peacelite.MyApplication

/**
 * Work started off the main thread. Kind 4 ("StartGpsService"): asks for the location permission
 * on the main thread ("ConfirmGps"); StartGpsServiceAction gets the answer and starts the updates
 * and the send through client.
 */
class BackgroundTask(
    val client: ApiClient,
    val handler: Handler,
    val application: MyApplication,
    val kind: Int
) : Runnable {
    override fun run() {
        if (kind == 4) {
            // The handler's thread runs the dispatch, with StartGpsServiceAction passed along as
            // the answer callback.
            handler.post { Analytics.dispatch(application, "ConfirmGps", StartGpsServiceAction) }
        }
    }
}
