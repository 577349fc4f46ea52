// Stand-in for a merged provider interface StartupTasks implements: hands out a value.
@file:Suppress("ClassName")

package e0

interface b_2 {
    fun get(): Any?
}
