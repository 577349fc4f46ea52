/*
 * Binds a result key's callback to a lifecycle through the shared ResultRegistry. On ON_START it
 * stores the contract and callback under the key in keyToCallbacks and delivers any result already
 * waiting for that key. On ON_STOP it drops the callback, and on ON_DESTROY it releases the key in
 * the registry.
 */
package activityresult

import activity.ResultRegistry
import android.support.v4.media.session.a_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import contract.ResultContract

class RegistryObserver(
  val registry: ResultRegistry,
  val key: String,
  val callback: ResultCallback,
  val contract: ResultContract
) : LifecycleEventObserver {
  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    if (Lifecycle.Event.ON_START == event) {
      // Storing the callback
      registry.keyToCallbacks[key] = CallbackContract(contract, callback)
      // Immediately notifying if this key's results are already pending for delivery
      if (registry.pendingResults.containsKey(key)) {
        // The entry is removed before the callback runs, so a later ON_START does not deliver the
        // same result again.
        val parcelableResult = registry.pendingResults[key]
        registry.pendingResults.remove(key)
        callback.onResult(parcelableResult)
      }
      // If pending result is really present, delivering it
      val activityResult: ActivityResult? =
        a_2.l(key, registry.pendingBundle) as ActivityResult?
      activityResult?.let {
        // Both pending paths can deliver on one start; this one passes the raw data and result
        // code through contract.parseResult.
        registry.pendingBundle.remove(key)
        callback.onResult(contract.parseResult(it.data, it.resultCode))
      }
    } else if (Lifecycle.Event.ON_STOP == event) {
      // Removing old callback
      registry.keyToCallbacks.remove(key)
    } else if (Lifecycle.Event.ON_DESTROY == event) {
      // Unregistering
      registry.release(key)
    }
  }
}
