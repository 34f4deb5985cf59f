/*
 * Wires the transport object graph by hand, in the style of a Dagger component. initialize builds
 * one Provider per dependency and passes earlier providers into later factories, so the order of
 * the assignments matters. Some providers are wrapped with MemoizedProvider.memoize before they
 * are shared. Only the event store and the TransportRuntime are exposed. Instances come only
 * through the private Builder, which takes the application context.
 */
package app.transport;

import android.content.Context;

import app.scheduling.ConfigModuleFactory;
import app.scheduling.DefaultSchedulerFactory;
import app.scheduling.StoreFactory;
import app.storage.DatabaseNameProvider;
import app.storage.EventStore;
import app.storage.SchemaNameFactory;
import app.storage.SchemaVersionFactory;
import app.storage.StoreConfigFactory;
import app.storage.TransportBackendFactory;
import app.storage.UploaderFactory;

import backend.BackendContextFactory;
import backend.BackendRegistryFactory;

import di.Checks;
import di.InstanceProvider;
import e3.MemoizedProvider;

import provider.Provider;

import time.UptimeClockFactory;
import time.WallClockFactory;

import upload.UploadRunnerFactory;
import upload.WorkInitializerFactory;

final class DaggerTransportComponent extends TransportComponent {

  /**
   * Each field holds the provider built for it in initialize, whatever its name says. For example,
   * clock holds the memoized ExecutorFactory provider and eventStore the memoized UploaderFactory
   * provider.
   */
  private Provider clock;
  private Provider sqliteEventStore;
  private Provider applicationContext;
  private Provider eventStoreProvider;
  private Provider uploader;
  private Provider uploadStore;
  private Provider eventStore;
  private Provider uploadConfig;
  private Provider eventUploader;
  private Provider scheduler;
  private Provider eventFactory;
  private Provider eventSender;
  private Provider transportRuntime;

  /**
   * Private, so a component can only be made through builder() and build().
   */
  private DaggerTransportComponent(Context applicationContextParam) {

    initialize(applicationContextParam);
  }

  public static TransportComponent.ComponentBuilder builder() {
    return new Builder();
  }

  private void initialize(Context applicationContextParam) {
    this.clock = MemoizedProvider.memoize(ExecutorFactory.create());
    // applicationContext is assigned inside this argument list, so this statement must stay ahead
    // of every later use of this.applicationContext.
    this.sqliteEventStore =
        BackendContextFactory.create(
            applicationContext = InstanceProvider.of(applicationContextParam),
            WallClockFactory.create(),
            UptimeClockFactory.create());
    // The cast depends on sqliteEventStore holding the BackendContextFactory created just above.
    this.eventStoreProvider =
        MemoizedProvider.memoize(
            BackendRegistryFactory.create(
                this.applicationContext, (BackendContextFactory) this.sqliteEventStore));
    this.uploader =
        TransportBackendFactory.create(
            this.applicationContext, SchemaNameFactory.create(), SchemaVersionFactory.create());
    this.uploadStore = MemoizedProvider.memoize(DatabaseNameProvider.create(this.applicationContext));
    // This provider is passed to several later factories, sometimes in more than one argument of
    // the same call.
    this.eventStore =
        MemoizedProvider.memoize(
            UploaderFactory.create(
                WallClockFactory.create(),
                UptimeClockFactory.create(),
                StoreConfigFactory.create(),
                this.uploader,
                this.uploadStore));
    this.uploadConfig = ConfigModuleFactory.create(WallClockFactory.create());
    // The cast of uploadConfig depends on it being the ConfigModuleFactory assigned on the
    // previous statement.
    this.eventUploader =
        StoreFactory.create(
            this.applicationContext,
            this.eventStore,
            (ConfigModuleFactory) this.uploadConfig,
            UptimeClockFactory.create());
    // Takes the StoreFactory held in eventUploader through a cast, so eventUploader must be
    // assigned first.
    this.scheduler =
        DefaultSchedulerFactory.create(
            this.clock,
            this.eventStoreProvider,
            (StoreFactory) this.eventUploader,
            this.eventStore,
            this.eventStore);
    this.eventFactory =
        UploadRunnerFactory.create(
            this.applicationContext,
            this.eventStoreProvider,
            this.eventStore,
            this.eventUploader,
            this.clock,
            this.eventStore,
            WallClockFactory.create(),
            UptimeClockFactory.create(),
            this.eventStore);
    this.eventSender =
        WorkInitializerFactory.create(this.clock, this.eventStore, this.eventUploader, this.eventStore);
    // Resolving this provider runs TransportRuntime's constructor, which calls start on the
    // WorkInitializer supplied by eventSender.
    this.transportRuntime =
        MemoizedProvider.memoize(
            TransportRuntimeFactory.create(
                WallClockFactory.create(),
                UptimeClockFactory.create(),
                this.scheduler,
                this.eventFactory,
                this.eventSender));
  }

  @Override
  EventStore getEventStore() {
    // Each call resolves the eventStore provider and casts the result.
    return (EventStore) this.eventStore.get();
  }

  @Override
  TransportRuntime getTransportRuntime() {
    return (TransportRuntime) this.transportRuntime.get();
  }

  private static final class Builder implements TransportComponent.ComponentBuilder {

    private Context applicationContext;

    @Override
    public TransportComponent build() {
      // setApplicationContext must run before build. The context stored there is the one captured
      // by every provider built in initialize.
      Checks.requireSet(this.applicationContext, Context.class);
      return new DaggerTransportComponent(this.applicationContext);
    }

    @Override
    public Builder setApplicationContext(Context arg) {
      this.applicationContext = Checks.requireNonNull(arg);
      return this;
    }
  }
}
