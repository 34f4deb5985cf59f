/*
 * Runs a one-shot watchdog: the thread starts as soon as it is built and waits on a single-count
 * latch, and if nobody counts it down within the timeout, or the wait is interrupted, the owner is
 * told of the timeout.
 */
package analytics;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class LatchTimeoutThread extends Thread {
    /**
     * Held weakly so the waiting thread does not keep the owner alive; an owner that has been
     * collected gets no report.
     */
    private final WeakReference<PingOwner> owner;
    private final long timeoutMillis;
    final CountDownLatch latch;
    boolean timedOut;

    public LatchTimeoutThread(PingOwner owner, long timeoutMillis) {
        this.owner = new WeakReference(owner);
        this.timeoutMillis = timeoutMillis;
        this.latch = new CountDownLatch(1);
        this.timedOut = false;
        start();
    }

    private final void onTimeout() {
        PingOwner pingOwner = this.owner.get();
        if (pingOwner != null) {
            pingOwner.reportTimeout();
            // Set only when an owner was still there to notify.
            this.timedOut = true;
        }
    }

    public final void run() {
        try {
            if (!this.latch.await(this.timeoutMillis, TimeUnit.MILLISECONDS)) {
                onTimeout();
            }
        } catch (InterruptedException e) {
            onTimeout();
        }
    }
}
