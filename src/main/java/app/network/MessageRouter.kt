/*
 * Takes up to four optional arguments; what the result holds depends on the handler.
 */
package app.network

/**
 * Sends a named message with its arguments to the handler registered for that name.
 */
interface MessageRouter {
    fun dispatch(
        sender: Any,
        message: String,
        a: Any? = null,
        b: Any? = null,
        c: Any? = null,
        d: Any? = null
    ): Any?
}
