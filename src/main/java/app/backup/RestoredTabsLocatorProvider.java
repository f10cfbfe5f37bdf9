package app.backup;

import android.content.Context;

import e.a.d_2;
import g.a.a_2;

/**
 * Factory that builds a RestoredTabsLocator from the Context supplied by the given provider on
 * every get call.
 */
public final class RestoredTabsLocatorProvider implements d_2<RestoredTabsLocator> {
  public final a_2<Context> contextProvider;

  public RestoredTabsLocatorProvider(a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static RestoredTabsLocatorProvider create(a_2<Context> contextProvider) {
    return new RestoredTabsLocatorProvider(contextProvider);
  }

  public static RestoredTabsLocator provide(Context context) {
    return new RestoredTabsLocator(context);
  }

  @Override
  public RestoredTabsLocator get() {
    // Makes a new locator on each call; no instance is cached.
    return provide(contextProvider.get());
  }
}
