/*
 * Handles the permission answer: only a Boolean true starts anything, and the value returned is
 * always Unit.
 */
package app.home

import app.action.AppHolder
import app.action.AppTaskRunnable
import location.LocationFlow

/**
 * The answer to the location permission request that "StartGpsService" makes: once granted, the
 * location updates start and the device's location is sent to the server (AppTaskRunnable mode 2)
 * off the main thread.
 */
object StartGpsServiceAction : (Any?) -> Any? {
    override fun invoke(granted: Any?): Any? {
        if (granted == true) {
            val application = AppHolder.app
            LocationFlow.finish(application)
            // The send runs on a new thread, so this callback returns at once.
            Thread(AppTaskRunnable(application, 2)).start()
        }
        return Unit
    }
}
