package app.storage;

import app.transport.EventPayload;
import app.transport.ViewUtils;

import java.io.Closeable;

/**
 * Storage contract for transport events: persisting and loading per context, deleting, and
 * recording failures. It also tracks a next-call time per context, reports active contexts and
 * expiry cleanup, and is Closeable, so holders must close it.
 */
public interface EventStore extends Closeable {
  StoredEvent persist(ViewUtils transportContext, EventPayload eventPayload);

  Iterable<StoredEvent> loadEvents(ViewUtils transportContext);

  void deleteEvents(Iterable<StoredEvent> events);

  void recordFailure(Iterable<StoredEvent> events);

  long getNextCallTime(ViewUtils transportContext);
  void recordNextCallTime(ViewUtils transportContext, long nextCallTime);
  boolean hasPendingEvents(ViewUtils transportContext);
  Iterable<ViewUtils> loadActiveContexts();
  int deleteExpiredEvents();
}
