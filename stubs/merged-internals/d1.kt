// Stand-in for the merged library singleton StartupTasks.get() returns for kind 15.
@file:Suppress("ClassName")

package d1

object l_2 {
    @JvmField
    val m: Any = Any()
}
