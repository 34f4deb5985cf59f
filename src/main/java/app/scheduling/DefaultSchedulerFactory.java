/*
 * Injection factory whose get pulls an executor, a backend registry, a work store, an event store
 * and a work scheduler from its five providers and builds a new DefaultScheduler from them. The
 * static create and newInstance build the factory or the scheduler directly from the same
 * arguments.
 */
package app.scheduling;

import app.inject.Factory;

import app.provider.Provider;

import app.store.WorkStore;

import app.storage.EventStore;

import app.sync.WorkScheduler;

import app.backend.BackendRegistry;

import java.util.concurrent.Executor;

public final class DefaultSchedulerFactory implements Factory {
  private final Provider executorProvider;

  private final Provider backendsProvider;

  private final Provider storeProvider;

  private final Provider eventStoreProvider;

  private final Provider workSchedulerProvider;

  public DefaultSchedulerFactory(Provider executorProvider, Provider backendsProvider, Provider storeProvider, Provider eventStoreProvider, Provider workSchedulerProvider) {
    this.executorProvider = executorProvider;
    this.backendsProvider = backendsProvider;
    this.storeProvider = storeProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.workSchedulerProvider = workSchedulerProvider;
  }

  @Override
  public DefaultScheduler get() {
    // Providers are untyped, so each value is cast, and a provider that yields the wrong type
    // fails here with a ClassCastException; each call builds a fresh scheduler, as nothing is
    // cached.
    return newInstance((Executor) executorProvider.get(), (BackendRegistry) backendsProvider.get(), (WorkStore) storeProvider.get(), (EventStore) eventStoreProvider.get(), (WorkScheduler) workSchedulerProvider.get());
  }

  public static DefaultSchedulerFactory create(Provider executorProvider,
      Provider backendsProvider, Provider storeProvider, Provider eventStoreProvider,
      Provider workSchedulerProvider) {
    return new DefaultSchedulerFactory(executorProvider, backendsProvider, storeProvider, eventStoreProvider, workSchedulerProvider);
  }

  public static DefaultScheduler newInstance(Executor executor, BackendRegistry backends,
      WorkStore store, EventStore eventStore, WorkScheduler workScheduler) {
    return new DefaultScheduler(executor, backends, store, eventStore, workScheduler);
  }
}
