package app.alarm.billing

import android.location.Location
import services.LocationHelper

/** Корутина, возвращающая текущую позицию пользователя. */
class LocationFetchCoroutine {
    /**
     * Lets callers run the lookup on a dispatcher of their choice.
     */
    suspend fun run(): Location? = LocationHelper.awaitLocation()
}
