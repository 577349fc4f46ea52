// Stand-in for the merged library source type that StartupTasks' secondary constructor takes.
@file:Suppress("ClassName")

package h

class y_2
