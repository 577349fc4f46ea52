/*
 * Caches the first object a wrapped Provider returns and gives that object to every later get.
 * Double-checked locking on volatile fields skips the lock once a value is set. The sentinel is
 * compared by identity, so a null result is cached too.
 */
package app.di;

import javax.inject.Provider;

public final class ScopedProvider implements Provider {
  public static final Object UNINITIALIZED = new Object();

  public volatile Provider delegate;
  public volatile Object value;

  public static Provider of(Provider delegate) {
    // A provider that is already scoped is returned as is, so no second cache layer is added.
    if (delegate instanceof ScopedProvider) {
      return delegate;
    }
    ScopedProvider scopedProvider = new ScopedProvider();
    scopedProvider.value = UNINITIALIZED;
    scopedProvider.delegate = delegate;
    return scopedProvider;
  }

  @Override
  public final Object get() {
    Object result = value;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = value;
        if (result == UNINITIALIZED) {
          result = delegate.get();
          Object current = value;
          // The lock is reentrant, so a nested get from inside the delegate may already have
          // stored a value; a different value there means a cycle.
          if (current != UNINITIALIZED && current != result) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                + current + " & " + result + ". This is likely due to a circular dependency.");
          }
          value = result;
          // Release the delegate for GC; later calls only read the cached value.
          delegate = null;
        }
      }
    }
    return result;
  }
}
