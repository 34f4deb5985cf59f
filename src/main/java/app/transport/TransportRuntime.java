/*
 * Entry point for sending events. initialize builds one process-wide component, and getInstance
 * returns its runtime. send turns a SendRequest into an EventRecord stamped with wall-clock and
 * uptime readings, then hands it to the scheduler with the event's priority. createFactory binds a
 * destination's name, extras and encodings to a TransportFactory backed by this runtime.
 */
package app.transport;

import android.content.Context;

import app.scheduling.Scheduler;

import upload.UploadRunner;
import upload.WorkInitializer;

import java.util.Collections;
import java.util.Set;

public class TransportRuntime implements ValueParser {

  /**
   * volatile pairs with the double-checked lock in initialize, so threads that read it see a fully
   * built component.
   */
  private static volatile TransportComponent instance;
  private final time.Clock wallClock;
  private final time.Clock uptimeClock;
  private final Scheduler scheduler;
  private final UploadRunner storage;

  TransportRuntime(
      time.Clock wallClock,
      time.Clock uptimeClock,
      Scheduler scheduler,
      UploadRunner storage,
      WorkInitializer init) {
    this.wallClock = wallClock;
    this.uptimeClock = uptimeClock;
    this.scheduler = scheduler;
    this.storage = storage;
    // Construction has a side effect: it starts the WorkInitializer.
    init.start();
  }

  private static Set getSupportedEncodings(Destination transport) {
    if (transport instanceof EncodedDestination) {
      return Collections.unmodifiableSet(
          ((EncodedDestination) transport).getSupportedEncodings());
    }
    // Destinations that are not EncodedDestination support only the single proto encoding.
    return Collections.singleton(api.Encoding.of("proto"));
  }

  public static TransportRuntime getInstance() {
    TransportComponent component = instance;
    // initialize must run first; until then this throws IllegalStateException.
    if (component == null) {
      throw new IllegalStateException("Not initialized!");
    }
    return component.getTransportRuntime();
  }

  public static void initialize(Context context) {
    // Once a component exists, later calls do nothing, even with a different context.
    if (instance == null) {
      synchronized (TransportRuntime.class) {
        if (instance == null) {
          instance =
              DaggerTransportComponent.builder()
                  .setApplicationContext(context)
                  .build();
        }
      }
    }
  }

  @Override
  public void send(SendRequest event, api.ScheduleCallback callback) {
    scheduler.schedule(
        event.getTransportContext().withPriority(event.getEvent().getPriority()),
        createJobInfo(event),
        callback);
  }

  public UploadRunner getStorage() {
    return storage;
  }

  public api.TransportFactory createFactory(Destination transport) {
    return new TransportFactoryImpl(
        getSupportedEncodings(transport),
        ViewUtils.builder()
            .setBackendName(transport.getName())
            .setExtras(transport.getExtras())
            .build(),
        this);
  }

  /**
   * Both timestamps are taken when send is called, not when the scheduler later runs the job.
   */
  private EventRecord createJobInfo(SendRequest type) {
    return EventRecord.builder()
        .setEventMillis(wallClock.getTime())
        .setUptimeMillis(uptimeClock.getTime())
        .setTransportName(type.getTransportName())
        .setEncodedPayload(new EncodedPayload(type.getEncoding(), type.getPayload()))
        .setCode(type.getEvent().getCode())
        .build();
  }
}
