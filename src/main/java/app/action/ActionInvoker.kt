/*
 * All parameters and the result are untyped, so implementations must cast them.
 */
package app.action

/**
 * What a Subscription runs for its message: the sender and up to four arguments in, a result out.
 */
interface ActionInvoker {
    fun invoke(p0: Any?, p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any?
}
