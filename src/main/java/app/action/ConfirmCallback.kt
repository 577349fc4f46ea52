/*
 * The dialog receives this inside the ResultTriple that showConfirm builds and calls it once
 * answered.
 */
package app.action

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Resumes showConfirm's coroutine with the answer of the confirm dialog: 1 for yes, 0 for no.
 * kind 0 is the only kind sent.
 */
class ConfirmCallback(val continuation: CancellableContinuation<Int>, val kind: Int) : (Any?) -> Unit {
    override fun invoke(answer: Any?) {
        // A cancelled wait or a second answer is skipped, since resuming a continuation twice
        // throws.
        if (continuation.isActive) {
            continuation.resume(answer as Int)
        }
    }
}
