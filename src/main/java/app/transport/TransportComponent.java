/*
 * Abstract container that exposes the event store and the TransportRuntime; close() closes only
 * the event store. ComponentBuilder is the contract that DaggerTransportComponent.Builder
 * implements.
 */
package app.transport;

import android.content.Context;

import app.storage.EventStore;

import java.io.Closeable;
import java.io.IOException;

abstract class TransportComponent implements Closeable {

  abstract EventStore getEventStore();

  abstract TransportRuntime getTransportRuntime();

  @Override
  public void close() throws IOException {
    getEventStore().close();
  }

  interface ComponentBuilder {
    TransportComponent build();

    ComponentBuilder setApplicationContext(Context applicationContext);
  }
}
