/*
 * Awaits getConnectionState, as loadAlarms does; launchPurchase awaits it before querying product
 * details.
 */
package app.alarm.billing

suspend fun BillingManager.loadContract() = getConnectionState()
