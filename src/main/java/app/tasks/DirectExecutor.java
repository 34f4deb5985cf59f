/*
 * An Executor that runs each Runnable on the calling thread before execute returns, through one
 * shared instance.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {
    public static final DirectExecutor instance;

    @Override
    public void execute(Runnable runnable) {
        runnable.run();
    }

    private DirectExecutor() {}

    static {
        instance = new DirectExecutor();
    }
}
