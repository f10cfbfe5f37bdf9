/*
 * Dagger Factory: each get() asks both providers for an instance and builds a new
 * SettingsStore2Impl from them. Any sharing of a single instance therefore depends on how the
 * providers or the caller scope it, not on this class. create is a static alternative to the
 * constructor.
 */
package app.settings2;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds the settings over the preferences file and an in-memory copy.
 */
public final class SettingsStore2Factory implements Factory<SettingsStore2Impl> {
	public final Provider<SharedPrefsStore> prefsProvider;
	public final Provider<MemorySettingsStore> memoryProvider;

	public SettingsStore2Factory(Provider<SharedPrefsStore> prefsProvider, Provider<MemorySettingsStore> memoryProvider) {
		this.prefsProvider = prefsProvider;
		this.memoryProvider = memoryProvider;
	}

	public static SettingsStore2Factory create(Provider<SharedPrefsStore> prefsProvider, Provider<MemorySettingsStore> memoryProvider) {
		return new SettingsStore2Factory(prefsProvider, memoryProvider);
	}

	@Override
	public SettingsStore2Impl get() {
		return new SettingsStore2Impl(prefsProvider.get(), memoryProvider.get());
	}
}
