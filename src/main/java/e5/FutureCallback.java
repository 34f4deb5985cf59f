/*
 * Receives the outcome of a finished future: its value through onSuccess, or the failure through
 * onFailure.
 */
package e5;

public interface FutureCallback {

  void onSuccess(Object result);

  void onFailure(Throwable t);
}
