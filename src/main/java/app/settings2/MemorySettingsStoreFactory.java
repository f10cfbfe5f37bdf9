package app.settings2;

import dagger.internal.Factory;

/**
 * Hands out a new MemorySettingsStore on every get call, through one factory instance kept in a
 * nested holder class, so callers never share a store.
 */
public final class MemorySettingsStoreFactory implements Factory<MemorySettingsStore> {

	public static MemorySettingsStoreFactory getInstance() {
		return Holder.getInstance();
	}

	public static MemorySettingsStore newInstance() {
		return new MemorySettingsStore();
	}

	@Override
	public MemorySettingsStore get() {
		return newInstance();
	}

	public static final class Holder {
		public static final MemorySettingsStoreFactory INSTANCE = new MemorySettingsStoreFactory();

		public static MemorySettingsStoreFactory getInstance() {
			return INSTANCE;
		}
	}
}
