// Stand-in for com.google.android.gms:play-services-maps model classes (LatLng, CameraPosition,
// MarkerOptions, Marker): only the members the app and the map stand-in use.
package com.google.android.gms.maps.model

/**
 * Unlike the library's LatLng, latitude isn't clamped nor longitude wrapped.
 */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

data class CameraPosition(
    @JvmField val target: LatLng,
    @JvmField val zoom: Float,
    @JvmField val tilt: Float,
    @JvmField val bearing: Float
)

class MarkerOptions {
    var position: LatLng? = null
        private set

    fun position(latLng: LatLng): MarkerOptions {
        position = latLng
        return this
    }
}

class Marker internal constructor(val position: LatLng?)
