package jalmevio

import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.CreationExtras.Empty
import androidx.lifecycle.viewmodel.CreationExtras.Key

/**
 * Mutable version of [CreationExtras]. See [CreationExtras] for the specific details.
 */
public class MutableCreationExtras(
  private val initialExtras: CreationExtras = Empty
) {
  /**
   * Entries put here. The library's CreationExtras can only be extended, and its map only read,
   * inside the library, so this class stands beside it and reads initialExtras through its get.
   */
  private val mMap = mutableMapOf<Key<*>, Any?>()

  /**
   * Returns the value associated with the given [key], or null
   */
  @Suppress("UNCHECKED_CAST")
  public fun <T> get(key: Key<T>): T? {
    // Starts with every entry of initialExtras; a later put with the same key replaces it.
    if (!mMap.containsKey(key)) return initialExtras[key]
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
