/*
 * Injection factory that, on each get, takes a context, event store, config and clock from its
 * four providers and builds a WorkStore through StoreModule.create, rejecting a null result.
 */
package app.scheduling;

import android.content.Context;

import app.inject.Factory;
import app.inject.Preconditions;

import app.provider.Provider;

import app.store.Config;
import app.store.WorkStore;

import app.storage.EventStore;

import app.clock.ClockModule;

public final class StoreFactory implements Factory {
  private final Provider contextProvider;

  private final Provider eventStoreProvider;

  private final Provider configProvider;

  private final Provider clockProvider;

  public StoreFactory(Provider contextProvider, Provider eventStoreProvider, Provider configProvider, Provider clockProvider) {
    this.contextProvider = contextProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.configProvider = configProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public WorkStore get() {
    // Providers are untyped, so each value is cast; one that yields the wrong type fails here with
    // a ClassCastException.
    return provideStore((Context) contextProvider.get(), (EventStore) eventStoreProvider.get(), (Config) configProvider.get(), (ClockModule) clockProvider.get());
  }

  public static StoreFactory create(Provider contextProvider, Provider eventStoreProvider,
      Provider configProvider, Provider clockProvider) {
    return new StoreFactory(contextProvider, eventStoreProvider, configProvider, clockProvider);
  }

  public static WorkStore provideStore(Context context, EventStore eventStore, Config config,
      ClockModule module) {
    // checkNotNull throws with the given message if StoreModule.create returns null, so get never
    // hands back null.
    return (WorkStore) Preconditions.checkNotNull(StoreModule.create(context, eventStore, config, module), "Cannot return null from a non-@Nullable @Provides method");
  }
}
