/*
 * Factory that builds a new TransportBackend on every get() call. It resolves the context, name
 * and priority providers at that moment and casts their results. Nothing is cached, so repeated
 * calls give distinct instances.
 */
package app.storage;

import android.content.Context;

import app.di.Factory;
import app.inject.Provider;

public final class TransportBackendFactory implements Factory {
  private final Provider contextProvider;
  private final Provider nameProvider;
  private final Provider priorityProvider;

  public TransportBackendFactory(
      Provider contextProvider,
      Provider nameProvider,
      Provider priorityProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.priorityProvider = priorityProvider;
  }

  public static TransportBackendFactory create(
      Provider contextProvider,
      Provider nameProvider,
      Provider priorityProvider) {
    return new TransportBackendFactory(
        contextProvider,
        nameProvider,
        priorityProvider);
  }

  public static TransportBackend newInstance(Context context, String name, int priority) {
    return new TransportBackend(context, name, priority);
  }

  @Override
  public TransportBackend get() {
    return
        newInstance(
            (Context) contextProvider.get(),
            (String) nameProvider.get(),
            (Integer) priorityProvider.get());
  }
}
