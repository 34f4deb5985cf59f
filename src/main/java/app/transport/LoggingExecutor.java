/*
 * Wraps another Executor so that each submitted task runs inside a try block, which logs any
 * Exception instead of letting it reach the executing thread.
 */
package app.transport;

import java.util.concurrent.Executor;

class LoggingExecutor implements Executor {

  private final Executor delegate;

  LoggingExecutor(Executor delegate) {
    this.delegate = delegate;
  }

  @Override
  public void execute(Runnable command) {
    delegate.execute(new ExceptionLoggingRunnable(command));
  }

  static class ExceptionLoggingRunnable implements Runnable {

    private final Runnable delegate;

    ExceptionLoggingRunnable(Runnable delegate) {
      this.delegate = delegate;
    }

    @Override
    public void run() {
      try {
        delegate.run();
      } catch (Exception ex) {
        logging.Logging.error("Executor", "Background execution failure.", ex);
      }
    }

  }

}
