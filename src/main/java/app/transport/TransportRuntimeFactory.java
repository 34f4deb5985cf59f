/*
 * Provider-style factory that builds a TransportRuntime from five providers. It resolves each one
 * with get() and casts it to the type the constructor takes. Each get() call builds a new runtime,
 * and that constructor starts its WorkInitializer. DaggerTransportComponent passes this factory
 * through MemoizedProvider.memoize before exposing it.
 */
package app.transport;

import provider.Provider;

import upload.UploadRunner;
import upload.WorkInitializer;

import app.scheduling.Scheduler;

public final class TransportRuntimeFactory implements di.Factory {

  private final Provider wallClock;
  private final Provider uptimeClock;
  private final Provider scheduler;
  private final Provider storage;
  /**
   * config resolves to the WorkInitializer, which is passed last to the runtime constructor.
   */
  private final Provider config;

  public TransportRuntimeFactory(
      Provider wallClock,
      Provider uptimeClock,
      Provider scheduler,
      Provider storage,
      Provider config) {
    this.wallClock = wallClock;
    this.uptimeClock = uptimeClock;
    this.scheduler = scheduler;
    this.storage = storage;
    this.config = config;
  }

  public static TransportRuntimeFactory create(
      Provider wallClock,
      Provider uptimeClock,
      Provider scheduler,
      Provider storage,
      Provider config) {
    return new TransportRuntimeFactory(wallClock, uptimeClock, scheduler, storage, config);
  }

  /**
   * Builds a runtime directly from already resolved instances, without going through the
   * providers.
   */
  public static TransportRuntime newInstance(
      time.Clock wallClock,
      time.Clock uptimeClock,
      Scheduler scheduler,
      UploadRunner storage,
      WorkInitializer config) {
    return new TransportRuntime(wallClock, uptimeClock, scheduler, storage, config);
  }

  @Override
  public TransportRuntime get() {
    return newInstance(
        (time.Clock) wallClock.get(),
        (time.Clock) uptimeClock.get(),
        (Scheduler) scheduler.get(),
        (UploadRunner) storage.get(),
        (WorkInitializer) config.get());
  }
}
