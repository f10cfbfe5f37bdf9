package app.di;

import android.content.Context;

import app.bridge.BridgeHost;

import e.a.d_2;
import e.a.g_2;

import g.a.a_2;

/**
 * Provider for the script bridge host; it needs only the context.
 */
public final class ManagerFactory implements d_2<BridgeHost> {
  public final AppModule module;

  public final a_2<Context> contextProvider;

  public ManagerFactory(AppModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public BridgeHost get() {
    return provideManager(module, contextProvider.get());
  }

  public static ManagerFactory create(AppModule module, a_2<Context> contextProvider) {
    return new ManagerFactory(module, contextProvider);
  }

  /**
   * Throws if AppModule returns null, so the host is never null.
   */
  public static BridgeHost provideManager(AppModule instance, Context context) {
    return g_2.b(
        instance.provideManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
