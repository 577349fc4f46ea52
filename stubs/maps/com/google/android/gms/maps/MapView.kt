// Stand-in for com.google.android.gms:play-services-maps (MapView, OnMapReadyCallback, GoogleMap,
// CameraUpdateFactory, CameraUpdate): the served MapView needs Google Play services on the device
// and draws no map under Robolectric. Only the members the app calls; the map keeps its camera and
// markers so they can be read back, and draws nothing.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/** The map view; its lifecycle calls are forwarded by the hosting fragment. */
class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val map = GoogleMap()

    /**
     * These lifecycle calls do nothing here, while the library's MapView must be handed each of
     * them to run the map it draws.
     */
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}

    /** Hands the map to the callback on the main thread, as the library does once the map is ready. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

/** The map: where its camera looks and the markers on it. */
class GoogleMap internal constructor() {

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2.0f, 0.0f, 0.0f)
        private set

    val markers = ArrayList<Marker>()

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.position
    }

    fun addMarker(options: MarkerOptions): Marker? {
        val marker = Marker(options.position)
        markers.add(marker)
        return marker
    }
}

class CameraUpdate internal constructor(internal val position: CameraPosition)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate = CameraUpdate(CameraPosition(latLng, zoom, 0.0f, 0.0f))
}
