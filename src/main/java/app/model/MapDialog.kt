package app.model

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import jp.taltevia.peacelite.R

/**
 * The map dialog ("ShowMapDialog"): shows the place of a safety check answer from viewModel's
 * latitude, longitude and zoom. It is kept in AppHolder.dialog as the dialog in front, so it is
 * also a DialogInterface: cancel closes it like dismiss.
 */
class MapDialog : DialogFragment(), DialogInterface {

    lateinit var viewModel: MapViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    override fun cancel() {
        dismiss()
    }
}
