/*
 * Factory that assembles an Uploader from two clocks, a configuration, an event store and an
 * executor provider. get() resolves every provider except the executor provider, which is handed
 * over as a Provider itself. newInstance takes config and the event store as Object and casts them
 * to SchedulerConfig and TransportBackend, so the providers must yield exactly those types. Each
 * call builds a fresh Uploader.
 */
package app.storage;

import app.di.Factory;
import app.inject.Provider;
import app.time.Clock;

public final class UploaderFactory implements Factory {
  private final Provider wallClockProvider;
  private final Provider monotonicClockProvider;
  private final Provider configProvider;
  private final Provider eventStoreProvider;
  private final Provider executorProvider;

  public UploaderFactory(
      Provider wallClockProvider,
      Provider monotonicClockProvider,
      Provider configProvider,
      Provider eventStoreProvider,
      Provider executorProvider) {
    this.wallClockProvider = wallClockProvider;
    this.monotonicClockProvider = monotonicClockProvider;
    this.configProvider = configProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.executorProvider = executorProvider;
  }

  public static UploaderFactory create(
      Provider wallClockProvider,
      Provider monotonicClockProvider,
      Provider configProvider,
      Provider eventStoreProvider,
      Provider executorProvider) {
    return new UploaderFactory(
        wallClockProvider,
        monotonicClockProvider,
        configProvider,
        eventStoreProvider,
        executorProvider);
  }

  public static Uploader newInstance(
      Clock wallClock,
      Clock monotonicClock,
      Object config,
      Object eventStore,
      Provider executor) {
    return new Uploader(
        wallClock,
        monotonicClock,
        (SchedulerConfig) config,
        (TransportBackend) eventStore,
        executor);
  }

  @Override
  public Uploader get() {
    return newInstance(
        (Clock) wallClockProvider.get(),
        (Clock) monotonicClockProvider.get(),
        configProvider.get(),
        eventStoreProvider.get(),
        executorProvider);
  }
}
