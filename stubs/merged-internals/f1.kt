// Stand-in for the merged library value StartupTasks.get() makes for the other kinds.
@file:Suppress("ClassName")

package f1

class b_2(val value: Int)
