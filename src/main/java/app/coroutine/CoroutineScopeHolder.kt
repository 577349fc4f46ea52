/*
 * A closeable CoroutineScope over a given context; close cancels the context's Job, which cancels
 * every coroutine launched in this scope.
 */
package app.coroutine

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class CoroutineScopeHolder(override val coroutineContext: CoroutineContext) : AutoCloseable,
    CoroutineScope {


    override fun close() {
        coroutineContext.cancel(null)
    }
}
