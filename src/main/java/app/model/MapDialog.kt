/*
 * A dialog fragment that hosts a MapView: the camera and the marker are set once the map is ready,
 * and each fragment lifecycle call is passed on to the MapView, which needs them to load and
 * release the map.
 */
package app.model

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.ui.binding.MapButtonBinding
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import jp.taltevia.peacelite.R

/**
 * The map dialog ("ShowMapDialog"): shows the place of a safety check answer from viewModel's
 * latitude, longitude and zoom, with a marker on it. The close button runs viewModel's callback.
 * It is kept in AppHolder.dialog as the dialog in front, so it is also a DialogInterface: cancel
 * closes it like dismiss.
 */
class MapDialog : DialogFragment(), DialogInterface {

    /**
     * Must be assigned before the dialog is shown; onCreateView reads it, and an unset value
     * throws.
     */
    lateinit var viewModel: MapViewModel

    lateinit var binding: MapButtonBinding

    lateinit var mapView: MapView

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_map, container, false)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        mapView = binding.root.findViewById(R.id.map)
        // The saved state is handed to the map so it can restore itself.
        mapView.onCreate(savedInstanceState)
        // Latitude, longitude and zoom are read when the map is ready, not when the view is
        // created.
        mapView.getMapAsync { map ->
            val place = LatLng(viewModel.latitude, viewModel.longitude)
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, viewModel.zoom))
            map.addMarker(MarkerOptions().position(place))
        }
        return binding.root
    }

    /**
     * Start and resume reach the map after the fragment does; pause and stop reach it first, so
     * teardown mirrors setup.
     */
    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // The map is destroyed together with the view, before the binding is unbound.
        mapView.onDestroy()
        super.onDestroyView()
        binding.unbind()
    }

    override fun cancel() {
        dismiss()
    }
}
