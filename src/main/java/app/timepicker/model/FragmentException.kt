package app.timepicker.model

import androidx.fragment.app.Fragment

/**
 * Parent class for exceptions that contain a Fragment.
 **/
abstract class FragmentException(
    val fragment: Fragment,
    message: String?,
) : java.lang.RuntimeException(message)
