package app.timepicker.model

import androidx.fragment.app.Fragment as Fragment2

/**
 * Parent class for exceptions that contain a Fragment.
 **/
abstract class FragmentException(
    val fragment: Fragment2,
    message: String?,
) : java.lang.RuntimeException(message)
