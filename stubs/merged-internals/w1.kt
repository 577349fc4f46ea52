// Stand-in for the private state and loaders of Play services' DynamiteModule as merged into
// StartupTasks. Answers as a device without Google Play services: no Dynamite loader is found.
@file:Suppress("ClassName")

package w1

import android.content.Context
import android.database.Cursor
import android.os.Parcel
import dalvik.system.DelegateLastClassLoader
import dalvik.system.PathClassLoader

/** DynamiteModule.LoadingException. */
class b_2(message: String) : Exception(message)

/** The per-thread cursor holder. */
class g_2 {
    @JvmField
    var a: Cursor? = null
}

/** The Dynamite loader binder: transactions by code. */
interface DynamiteLoader {
    fun f(): Parcel
    fun c(data: Parcel, code: Int): Parcel
    fun p(wrapper: v1.d_2, name: String?, forceStaging: Boolean, startTime: Long): Any?
}

/** DynamiteModule's static state and its loader look-ups. */
object c_2 {
    /** Whether the V2 loader is used; null until decided. */
    @JvmField
    var c: Boolean? = null
    /** The path of the module APK the V2 loader found. */
    @JvmField
    var d: String? = null
    @JvmField
    var e: Boolean = false
    @JvmField
    val h = ThreadLocal<Any?>()
    @JvmField
    val i = ThreadLocal<Long>().apply { set(0L) }

    fun c(loader: ClassLoader) {
        throw b_2("no Dynamite loader in $loader")
    }

    /** Whether Google Play services can be asked; never here. */
    fun d(context: Context): Boolean = false

    fun b(context: Context, name: String?, forceStaging: Boolean, useV2: Boolean): Int =
        throw b_2("no Dynamite loader for $name")

    /** The loader binder; none here. */
    fun e(context: Context): DynamiteLoader? = null
}

/** The cached module class loader; none here. */
object e_2 {
    fun l(): ClassLoader? = null
}

/** Module class loaders for API 29 and up. */
object a_2 {
    fun b() {}

    fun a(parent: ClassLoader, path: String?): ClassLoader = DelegateLastClassLoader(path ?: "", parent)
}

/** The module class loader below API 29. */
fun f(path: String?, parent: ClassLoader): ClassLoader = PathClassLoader(path ?: "", parent)
