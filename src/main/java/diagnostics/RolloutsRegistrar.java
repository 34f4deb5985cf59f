/*
 * Registers a rollouts listener on a deferred provider, but only once UserMetadata is supplied; a
 * null metadata is logged and nothing is registered.
 */
package diagnostics;

import androidx.appcompat.app.i0_2;

import metadata.UserMetadata;

import providers.DeferredProvider;
import providers.ValueProvider;

public class RolloutsRegistrar {
  private final DeferredProvider listenerRegistry;

  public RolloutsRegistrar(DeferredProvider listenerRegistry) {
    this.listenerRegistry = listenerRegistry;
  }

  private static void onProviderAvailable(UserMetadataRef userMetadataRef, ValueProvider provider) {
    i0_2.a(provider.get());
    throw null;
  }

  public void registerRolloutsListener(UserMetadata userMetadata) {
    if (userMetadata == null) {
      Logger.getLogger().log("Didn't successfully register with UserMetadata for rollouts listener");
      return;
    }
    final UserMetadataRef userMetadataRef = new UserMetadataRef(userMetadata);
    // The callback runs whenever the deferred provider becomes available, with the metadata
    // captured in a UserMetadataRef.
    listenerRegistry.whenAvailable(provider -> onProviderAvailable(userMetadataRef, provider));
  }
}
