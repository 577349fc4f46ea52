/*
 * Suspends on BillingManager's getConnectionState and returns its result; purchaseList awaits it
 * before querying purchases.
 */
package app.alarm.billing

suspend fun BillingManager.loadAlarms() = getConnectionState()
