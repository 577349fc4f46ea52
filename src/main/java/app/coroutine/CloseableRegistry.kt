/*
 * Keeps AutoCloseable objects in insertion order, adding them under a shared lock; once the closed
 * flag is set, a newly registered object is closed at once instead of stored.
 */
package app.coroutine

class CloseableRegistry {

    val lock = Any()
    @Volatile
    var closed = false
    val taggedCloseables =
        LinkedHashMap<String, AutoCloseable>()
    val closeables =
        LinkedHashSet<AutoCloseable>()

    fun register(closeable: AutoCloseable) {
        // Once closed, anything registered later is closed right away
        if (closed) {
            closeQuietly(closeable)
            return
        }
        synchronized(lock) { closeables.add(closeable) }
    }

    companion object {
        /**
         * A null argument does nothing; any exception from close is rethrown wrapped in a
         * RuntimeException, so the caller still sees the failure.
         */
        fun closeQuietly(closeable: AutoCloseable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (thrown: Exception) {
                    throw RuntimeException(thrown)
                }
            }
        }
    }

}
