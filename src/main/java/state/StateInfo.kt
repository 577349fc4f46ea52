package state

/**
 * The state a [StateEventDispatcher] hands to a [StateListener] with the started, updated and
 * completed events.
 */
interface StateInfo
