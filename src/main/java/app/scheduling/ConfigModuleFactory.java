/*
 * Injection factory that takes a ClockModule from its provider on each get and builds a Config
 * from it through ConfigModule.create, rejecting a null result.
 */
package app.scheduling;

import app.inject.Factory;
import app.inject.Preconditions;

import app.provider.Provider;

import app.store.Config;

import app.clock.ClockModule;

public final class ConfigModuleFactory implements Factory {
  private final Provider moduleProvider;

  public ConfigModuleFactory(Provider moduleProvider) {
    this.moduleProvider = moduleProvider;
  }

  @Override
  public Config get() {
    return provideConfig((ClockModule) moduleProvider.get());
  }

  public static ConfigModuleFactory create(Provider moduleProvider) {
    return new ConfigModuleFactory(moduleProvider);
  }

  /**
   * Static, so a Config can be built without a factory instance; checkNotNull throws with the
   * given message if ConfigModule.create returns null.
   */
  public static Config provideConfig(ClockModule clock) {
    return (Config) Preconditions.checkNotNull(ConfigModule.create(clock), "Cannot return null from a non-@Nullable @Provides method");
  }
}
