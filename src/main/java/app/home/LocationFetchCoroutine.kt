package app.home

import app.util.getCurrentLocation

/**
 * Suspends until getCurrentLocation completes. notifyDetailCoroutine runs it on Dispatchers.IO.
 */
suspend fun fetchLocation() = getCurrentLocation()
