// Stand-in for Play services' Objects/Preconditions helpers as merged into StartupTasks.
@file:Suppress("ClassName")

package o1

/**
 * Null given to g throws IllegalArgumentException, unlike Preconditions.checkNotNull's
 * NullPointerException.
 */
object x_2 {
    /** Objects.equal. */
    @JvmStatic
    fun i(a: Any?, b: Any?): Boolean = a == b

    /** Preconditions.checkNotNull. */
    @JvmStatic
    fun <T> g(value: T?): T = requireNotNull(value)
}
