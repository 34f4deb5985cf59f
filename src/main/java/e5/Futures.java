/*
 * Attaches completion callbacks to futures. addCallback registers a CallbackRunnable as the
 * future's listener on the given executor. When the runnable runs, it reads the finished value and
 * sends it to onSuccess or onFailure.
 */
package e5;

import b5.MoreObjects;
import b5.Preconditions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class Futures extends GwtFuturesCatchingSpecialization {

  public static void addCallback(
      ListenableFuture future, FutureCallback callback, Executor executor) {
    Preconditions.checkNotNull(callback);
    future.addListener(new CallbackRunnable(future, callback), executor);
  }

  private static final class CallbackRunnable implements Runnable {
    final Future future;
    final FutureCallback callback;

    CallbackRunnable(Future future, FutureCallback callback) {
      this.future = future;
      this.callback = callback;
    }

    @Override
    public void run() {
      // An ExecutionException is unwrapped, so onFailure sees the cause the computation threw,
      // while other runtime exceptions and errors are passed on as they are. onSuccess is called
      // outside the try, so an exception it throws never reaches onFailure.
      Object value;
      try {
        value = getDoneValue(future);
      } catch (ExecutionException e) {
        callback.onFailure(e.getCause());
        return;
      } catch (RuntimeException | Error e) {
        callback.onFailure(e);
        return;
      }
      callback.onSuccess(value);
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this).addValue(callback).toString();
    }
  }

  /**
   * The future must already be finished; otherwise checkState fails with a message that names the
   * future.
   */
  public static Object getDoneValue(Future future) throws ExecutionException {
    Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
    return Uninterruptibles.getUninterruptibly(future);
  }
}
