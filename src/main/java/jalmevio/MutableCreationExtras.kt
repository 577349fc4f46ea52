package jalmevio

/**
 * Mutable version of [CreationExtras]. See [CreationExtras] for the specific details.
 */
public class MutableCreationExtras(
  initialExtras: CreationExtras = Empty
) : CreationExtras() {
  init {
    // Starts with every entry of initialExtras; a later put with the same key replaces it.
    mMap.putAll(initialExtras.mMap)
  }

  /**
   * Returns the value associated with the given [key], or null
   */
  @Suppress("UNCHECKED_CAST")
  public fun <T> get(key: Key<T>): T? {
    // Unchecked cast; put ties the value type to the key.
    return mMap[key] as T?
  }

  /**
   * Associates the given [key] with the given [value]
   */
  public fun <T> put(key: Key<T>, value: T) {
    mMap[key] = value
  }
}
