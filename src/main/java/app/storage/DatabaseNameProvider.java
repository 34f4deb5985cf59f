/*
 * Factory that supplies the database name. Each get() call pulls a Context from the provider and
 * asks DatabaseModule for the name, and the result is checked by Checks.checkNotNull. create and
 * the constructor only keep the provider, so no work happens until get().
 */
package app.storage;

import android.content.Context;

import app.di.Checks;
import app.di.Factory;
import app.inject.Provider;

public final class DatabaseNameProvider implements Factory {
  private final Provider contextProvider;

  public DatabaseNameProvider(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static DatabaseNameProvider create(Provider contextProvider) {
    return new DatabaseNameProvider(contextProvider);
  }

  public static String provideDatabaseName(Context context) {
    return (String) Checks.checkNotNull(DatabaseModule.getDatabaseName(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public String get() {
    return provideDatabaseName((Context) contextProvider.get());
  }
}
