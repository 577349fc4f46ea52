package activityresult

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContract

/**
 * A container for a result callback and its [ActivityResultContract].
 */
class CallbackContract(
  val contract: ActivityResultContract<*, *>,
  val callback: ActivityResultCallback<*>
)
