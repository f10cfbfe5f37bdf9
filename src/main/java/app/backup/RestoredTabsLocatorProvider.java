/*
 * Dagger factory for RestoredTabsLocator. get pulls a Context from the injected provider on every
 * call and passes it to the static provide method, so each call builds a new locator.
 */
package app.backup;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class RestoredTabsLocatorProvider implements Factory<RestoredTabsLocator> {
  public final Provider<Context> contextProvider;

  public RestoredTabsLocatorProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static RestoredTabsLocatorProvider create(Provider<Context> contextProvider) {
    return new RestoredTabsLocatorProvider(contextProvider);
  }

  public static RestoredTabsLocator provide(Context context) {
    return new RestoredTabsLocator(context);
  }

  @Override
  public RestoredTabsLocator get() {
    return provide(contextProvider.get());
  }
}
