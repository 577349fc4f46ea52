// Stand-in for a merged consumer interface StartupTasks implements: takes a value.
@file:Suppress("ClassName")

package m0

interface d_2 {
    fun a(o: Any?)
}
