// Stand-in for Gson's ObjectConstructor as merged into StartupTasks: makes an empty collection.
@file:Suppress("ClassName")

package O2

interface o_2 {
    fun k(): Any
}
