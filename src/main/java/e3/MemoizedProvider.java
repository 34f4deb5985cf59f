/*
 * Wraps a provider so that its first value is computed once and then returned by every later call,
 * from any thread.
 */
package e3;

import i7.Provider;

public final class MemoizedProvider implements Provider {

  /**
   * A private sentinel marks the empty cache instead of null, so a null from the delegate is
   * cached like any other value.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Provider delegate;

  private volatile Object cachedValue = UNINITIALIZED;

  private MemoizedProvider(Provider delegate) {
    this.delegate = delegate;
  }

  public static Provider of(Provider delegate) {
    Checks.checkNotNull(delegate);
    // Wrapping a provider that is already memoized returns it unchanged, so no second cache is
    // stacked on top.
    return delegate instanceof MemoizedProvider ? delegate : new MemoizedProvider(delegate);
  }

  /**
   * If delegate.get() calls back into this get on the same thread, the lock is entered again and
   * the inner call fills the cache first. The outer call then accepts its result only if it is
   * that same object.
   */
  public static Object checkReentrantResult(Object result, Object newResult) {
    if (result != UNINITIALIZED && result != newResult) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning different results: "
              + result
              + " & "
              + newResult
              + ". This is likely due to a circular dependency.");
    }
    return newResult;
  }

  @Override
  public Object get() {
    // After the first call, this volatile read answers without locking. The second read under the
    // lock stops two threads that both saw the sentinel from calling the delegate twice.
    Object result = cachedValue;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = cachedValue;
        if (result == UNINITIALIZED) {
          result = delegate.get();
          cachedValue = checkReentrantResult(cachedValue, result);
          // Null the delegate to release the user supplied provider for GC.
          delegate = null;
        }
      }
    }
    return result;
  }
}
