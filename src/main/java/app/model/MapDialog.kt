package app.model

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import jp.taltevia.peacelite.R

/**
 * The map dialog ("ShowMapDialog"): shows the place of a safety check answer from viewModel's
 * latitude, longitude and zoom.
 */
class MapDialog : DialogFragment() {

    lateinit var viewModel: MapViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_map, container, false)
    }
}
