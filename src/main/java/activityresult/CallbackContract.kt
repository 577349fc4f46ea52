package activityresult

import contract.ResultContract

/**
 * A container for a result callback and its [ResultContract].
 */
class CallbackContract(
  val contract: ResultContract,
  val callback: ResultCallback
)
