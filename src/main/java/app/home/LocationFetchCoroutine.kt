/*
 * Suspends until the location helper yields a location, then returns it.
 */
package app.home

import services.LocationHelper

suspend fun fetchLocation() = LocationHelper.awaitLocation()
