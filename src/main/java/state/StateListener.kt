/*
 * Implementers must supply all five callbacks; there are no default bodies, so an event they don't
 * use still needs an empty method.
 */
package state

/**
 * Receives the events of a [StateEventDispatcher]: started, updated and completed with the state,
 * paused and resumed without it.
 */
interface StateListener {
    fun notifyStarted(state: StateInfo)
    fun notifyUpdated(state: StateInfo)
    fun notifyCompleted(state: StateInfo)
    fun notifyPaused()
    fun notifyResumed()
}
