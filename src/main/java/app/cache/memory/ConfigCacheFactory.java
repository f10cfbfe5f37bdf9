/*
 * Dagger factory for ConfigCache: get() asks the provider for a ConfigPersistence and hands it to
 * newCache. Each call makes a new cache, whose constructor starts its own background reload.
 */
package app.cache.memory;

import app.cache.db.ConfigPersistence;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ConfigCacheFactory implements Factory<ConfigCache> {
    public final Provider<ConfigPersistence> provider;

    public ConfigCacheFactory(Provider<ConfigPersistence> provider) {
        this.provider = provider;
    }

    public static ConfigCacheFactory create(Provider<ConfigPersistence> provider) {
        return new ConfigCacheFactory(provider);
    }

    public static ConfigCache newCache(ConfigPersistence persistence) {
        return new ConfigCache(persistence);
    }

    @Override
    public ConfigCache get() {
        return newCache(this.provider.get());
    }
}
