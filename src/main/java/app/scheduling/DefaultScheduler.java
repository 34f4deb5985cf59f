/*
 * Accepts events for a transport and hands each one to an executor, which looks up the transport's
 * backend by name. If no backend is registered, or any step throws, the failure is logged and
 * passed to the callback. Otherwise the backend decorates the event, the work scheduler runs
 * persistEvent to store it and schedule work for the transport, and the callback receives null.
 */
package app.scheduling;

import app.transport.TransportRuntime;

import app.transport.EventData;
import app.transport.ViewUtils;

import app.backend.BackendRegistry;
import app.backend.TransportBackend;

import app.callback.ResultCallback;

import app.store.WorkStore;

import app.storage.EventStore;

import app.sync.WorkScheduler;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class DefaultScheduler implements EventScheduler {
    private final Executor executor;
    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
    private final BackendRegistry backends;
    private final WorkScheduler workScheduler;
    private final EventStore eventStore;
    private final WorkStore store;

    public DefaultScheduler(Executor executor, BackendRegistry backends, WorkStore store, EventStore eventStore, WorkScheduler workScheduler) {
        this.executor = executor;
        this.backends = backends;
        this.store = store;
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
    }

    @Override
    public void send(ViewUtils transport, EventData event, ResultCallback callback) {
        // Returns at once, before anything runs; lookup, persistence and the callback all happen
        // later on the executor, so the event is not yet stored when send returns.
        executor.execute(() -> this.scheduleEvent(transport, callback, event));
    }

    private void scheduleEvent(ViewUtils transport, ResultCallback callback, EventData event) {
        try{
            TransportBackend backend = backends.get(transport.getBackendName());
            if (backend == null) {
                String errorMessage = String.format("Transport backend '%s' is not registered", transport.getBackendName());
                logger.warning(errorMessage);
                callback.onComplete(new IllegalArgumentException(errorMessage));

            } else {
                // The decorated event, not the original, is the one passed on to be persisted.
                EventData eventData = backend.decorate(event);
                workScheduler.runCriticalSection(() -> persistEvent(transport, eventData));
                callback.onComplete(null);
            }
        }
        catch(Exception e)
        {
            logger.warning("Error scheduling event " + e.getMessage());
            callback.onComplete(e);
        }
    }

    private Object persistEvent(ViewUtils transport, EventData eventData) {
        eventStore.persist(transport, eventData);
        store.schedule(transport, 1);
        return null;
    }
}
