/*
 * Factory for the BridgeHost: get() reads the Context and calls AppModule.provideManager through a
 * static wrapper that rejects null. Each get() builds a fresh host; the component caches one with
 * DoubleCheck.
 */
package app.di;

import android.content.Context;

import app.bridge.BridgeHost;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ManagerFactory implements Factory<BridgeHost> {
  public final AppModule module;

  public final Provider<Context> contextProvider;

  public ManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public BridgeHost get() {
    return provideManager(module, contextProvider.get());
  }

  public static ManagerFactory create(AppModule module, Provider<Context> contextProvider) {
    return new ManagerFactory(module, contextProvider);
  }

  /**
   * A null from the module throws NullPointerException with the given message instead of entering
   * the graph.
   */
  public static BridgeHost provideManager(AppModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
