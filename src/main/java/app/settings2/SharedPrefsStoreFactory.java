package app.settings2;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a SharedPrefsStore from a context taken from an injected provider, asking for the context
 * again on each get, so every call returns a separate store over the same preferences file.
 */
public final class SharedPrefsStoreFactory implements Factory<SharedPrefsStore> {
	public final Provider<Context> contextProvider;

	public SharedPrefsStoreFactory(Provider<Context> contextProvider) {
		this.contextProvider = contextProvider;
	}

	public static SharedPrefsStoreFactory create(Provider<Context> contextProvider) {
		return new SharedPrefsStoreFactory(contextProvider);
	}

	public static SharedPrefsStore newInstance(Context context) {
		return new SharedPrefsStore(context);
	}

	@Override
	public SharedPrefsStore get() {
		return newInstance(contextProvider.get());
	}
}
