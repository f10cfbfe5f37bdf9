/*
 * Dagger factory for ConfigDbStore: get() asks the provider for a DatabaseHelper and hands it to
 * newStore, so every get() call yields a new store. newStore builds one directly from a helper.
 */
package app.cache.db;

import app.db.DatabaseHelper;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ConfigDbStoreFactory implements Factory<ConfigDbStore> {
    public final Provider<DatabaseHelper> provider;

    public ConfigDbStoreFactory(Provider<DatabaseHelper> provider) {
        this.provider = provider;
    }

    public static ConfigDbStoreFactory create(Provider<DatabaseHelper> provider) {
        return new ConfigDbStoreFactory(provider);
    }

    public static ConfigDbStore newStore(DatabaseHelper helper) {
        return new ConfigDbStore(helper);
    }

    @Override
    public ConfigDbStore get() {
        return newStore(this.provider.get());
    }
}
