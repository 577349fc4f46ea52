package activityresult

import kotlin.random.Random

/**
 * Bound is 2147418112, so the largest draw plus 65536 is exactly Int.MAX_VALUE, with no overflow.
 */
internal class RequestCodeGenerator : () -> Int {
  // Request codes range from 65536 up to Int.MAX_VALUE inclusive
  override fun invoke(): Int = Random.Default.nextInt(Int.MAX_VALUE - (1 shl 16) + 1) + (1 shl 16)

  companion object {
    internal val DEFAULT = RequestCodeGenerator()
  }
}
