/*
 * Waits for a j_2 task on behalf of the given d_2 continuation. If task.k() is already true, the
 * outcome is read on the spot. Otherwise a callback is registered on the task, and the call
 * returns whatever cancellable.z() yields. Both paths decide in the same order: an exception from
 * h() wins, then a true j() means cancellation, and only after that is i() used as the result.
 */
package app.tasks;

import d4.a_2;
import d4.e_2;
import d4.j_2;

import g8.l_2;
import g8.m_2;

import j7.n_2;
import j7.o_2;

import java.util.concurrent.CancellationException;

import m7.d_2;

import n7.b_2;

import o7.h_2;

public abstract class TaskAwaiter {
    public static final Object await(j_2 task, d_2 continuation) {
        Object cancellationToken = null;
        // On this route the token is always null.
        return awaitInternal(task, (a_2) cancellationToken, continuation);
    }

    private static final Object awaitInternal(j_2 task, a_2 cancellationToken, d_2 continuation) {
        try {
            if (task.k()) {
                Exception exception = task.h();
                if (exception != null) {
                    // This check comes before j(), so a task that has both an exception and a true
                    // j() throws the exception, not a CancellationException.
                    throw exception;
                }

                Object result;
                if (task.j()) {
                    StringBuilder message = new StringBuilder();
                    message.append("Task ");
                    message.append(task);
                    message.append(" was cancelled normally.");
                    throw new CancellationException(message.toString());
                }

                result = task.i();
                return result;
            } else {
                final m_2 cancellable = new m_2(b_2.b(continuation), 1);
                final l_2 awaiting = cancellable;
                cancellable.C();
                // DirectExecutor runs the callback on whichever thread the task hands it to, with
                // no thread switch.
                task.b(DirectExecutor.instance, new e_2() {
                    @Override
                    public final void a(j_2 completed) {
                        Exception ex = completed.h();
                        if (ex == null) {
                            if (completed.j()) {
                                // A true j() with no exception goes through l_2.a_2.a instead of
                                // resuming with a result or an exception.
                                l_2.a_2.a(awaiting, null, 1, null);
                            } else {
                                d_2 resumed = awaiting;
                                n_2.a_2 companion = n_2.i;
                                resumed.g(n_2.a(completed.i()));
                            }
                        } else {
                            d_2 resumed = awaiting;
                            n_2.a_2 companion = n_2.i;
                            resumed.g(n_2.a(o_2.a(ex)));
                        }

                    }
                });
                Object outcome = cancellable.z();
                if (outcome == b_2.c()) {
                    h_2.c(continuation);
                }

                return outcome;
            }
        } catch (Throwable thrown) {
            // The throwable is rethrown unchanged, so a checked exception from h() reaches the
            // caller as itself, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
