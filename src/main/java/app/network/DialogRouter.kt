/*
 * Keeps one callback per message name and calls it when that message is published.
 */
package app.network

import java.util.HashMap

object DialogRouter {

    val subscriptions: HashMap<String, Any> = HashMap()

    fun subscribe(subscriber: Any, message: String, callback:(sender: Any, m: Any?) -> Any?) {
        // A message that is already taken may be re-subscribed only by an equal subscriber, whose
        // new callback replaces the old one. Any other subscriber fails require.
        if (subscriptions.containsKey(message)) {
            require(
                (subscriptions[message] as CallbackSubscription).subscriber ==
                        subscriber
            ) { "subscriber" }
        }
        subscriptions[message] = CallbackSubscription(
            subscriber = subscriber,
            action = callback,
        )
    }

    fun publish(sender: Any, message: String, argument: Any?) {
        require(
            subscriptions.containsKey(message)
        ) { "message" }
        subscriptions[message]?.let {
            val item = it as CallbackSubscription
            item.action(sender, argument)
        }
    }

}
