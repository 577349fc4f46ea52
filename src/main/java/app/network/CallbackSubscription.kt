/*
 * Pairs a subscriber with the callback that DialogRouter keeps for one message.
 */
package app.network

class CallbackSubscription(
    val subscriber: Any,
    val action: (sender: Any, m:Any?) -> Any?,
)
