/*
 * A Dagger factory for SettingsDao: each call to get takes a DatabaseHelper from the provider and
 * constructs a new DAO, with no caching, while newInstance does the same construction without a
 * provider.
 */
package app.settings.db;

import app.db.DatabaseHelper;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class SettingsDaoFactory implements Factory<SettingsDao> {
    public final Provider<DatabaseHelper> dbHelperProvider;

    public SettingsDaoFactory(Provider<DatabaseHelper> provider) {
        dbHelperProvider = provider;
    }

    public static SettingsDaoFactory create(Provider<DatabaseHelper> provider) {
        return new SettingsDaoFactory(provider);
    }

    public static SettingsDao newInstance(DatabaseHelper databaseHelper) {
        return new SettingsDao(databaseHelper);
    }

    @Override
    public SettingsDao get() {
        return newInstance(dbHelperProvider.get());
    }
}
