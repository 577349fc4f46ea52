/*
 * A single-method contract: deliver one event to the listener, with the state and a flag.
 */
package state

/**
 * Hands one event, chosen by the implementation, to a [StateListener].
 */
interface StateEventDispatcher {
    fun dispatchEvent(m: StateListener, o: StateInfo, flag: Boolean)
}
