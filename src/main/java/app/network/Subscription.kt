/*
 * Pairs a subscriber with the ActionInvoker that Analytics invokes on dispatch.
 */
package app.network

import app.action.ActionInvoker

class Subscription(
    val subscriber: Any,
    val action: ActionInvoker,
)
