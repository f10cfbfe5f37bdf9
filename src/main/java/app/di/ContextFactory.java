package app.di;

import android.app.Application;
import android.content.Context;

import e.a.d_2;
import e.a.g_2;

import g.a.a_2;

/**
 * Provider for Context that delegates to AppModule and rejects a null result.
 */
public final class ContextFactory implements d_2<Context> {
  public final AppModule module;

  public final a_2<Application> applicationProvider;

  public ContextFactory(AppModule module, a_2<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Context get() {
    return provideContext(module, applicationProvider.get());
  }

  public static ContextFactory create(AppModule module, a_2<Application> applicationProvider) {
    return new ContextFactory(module, applicationProvider);
  }

  /**
   * Static so the graph can call it directly; g_2.b throws with the given message if the module
   * returns null.
   */
  public static Context provideContext(AppModule instance, Application application) {
    return g_2.b(
        instance.provideContext(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
