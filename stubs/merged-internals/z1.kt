// Stand-in for Play services' Parcel helper as merged into StartupTasks: writes a wrapper.
@file:Suppress("ClassName")

package z1

import android.os.Parcel

object a_2 {
    @JvmStatic
    fun c(data: Parcel, wrapper: Any?) {
        // Writes the wrapped value's text, where the library writes the wrapper's binder with
        // writeStrongBinder.
        data.writeValue((wrapper as? v1.d_2)?.wrapped?.toString())
    }
}
