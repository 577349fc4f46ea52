/*
 * Looks up the Subscription stored in handlers under the message name and passes the sender and
 * four optional arguments to its action.
 */
package app.network

import java.util.HashMap

object Analytics : MessageRouter {

    val handlers: HashMap<String, Any> = HashMap()

    override fun dispatch(
        sender: Any,
        message: String,
        a: Any?,
        b: Any?,
        c: Any?,
        d: Any?
    ): Any? {
        // An unknown message fails require with IllegalArgumentException, and a stored value that
        // is not a Subscription fails the cast.
        require(
            handlers.containsKey(message)
        ) { "message" }
        return handlers[message]?.let {
            val item = it as Subscription
            item.action.invoke(sender, a, b, c, d)
        }
    }

}
