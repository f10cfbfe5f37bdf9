/*
 * Factory that produces the app Context by calling AppModule.provideContext on the Application
 * from its provider. get() keeps no cache, so each call asks the module again; AppComponentImpl
 * wraps this factory in DoubleCheck to keep one result.
 */
package app.di;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextFactory implements Factory<Context> {
  public final AppModule module;

  public final Provider<Application> applicationProvider;

  public ContextFactory(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Context get() {
    // The application provider is read at every get(), not when the factory is created.
    return provideContext(module, applicationProvider.get());
  }

  public static ContextFactory create(AppModule module, Provider<Application> applicationProvider) {
    return new ContextFactory(module, applicationProvider);
  }

  /**
   * Static so the graph can call it directly; Preconditions.checkNotNull throws with the given message if the module
   * returns null.
   */
  public static Context provideContext(AppModule instance, Application application) {
    return Preconditions.checkNotNull(
        instance.provideContext(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
