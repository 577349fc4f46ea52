// Stand-in for ProfileInstaller's diagnostics callback as merged into StartupTasks: only its members.
@file:Suppress("ClassName")

package n1

import java.io.Serializable

/** ProfileInstaller diagnostics: a result code with its data, and the compressed-profile note. */
interface h_2 {
    fun d(i: Int, serializable: Serializable?)
    fun f()
}
