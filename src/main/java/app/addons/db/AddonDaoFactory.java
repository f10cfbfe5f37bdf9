/*
 * A Dagger factory that builds an AddonDao from a provided DatabaseHelper; each call to get asks
 * the provider for a helper and returns a new, uncached DAO.
 */
package app.addons.db;

import app.db.DatabaseHelper;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class AddonDaoFactory implements Factory<AddonDao> {
    public final Provider<DatabaseHelper> dbHelperProvider;

    public AddonDaoFactory(Provider<DatabaseHelper> provider) {
        dbHelperProvider = provider;
    }

    public static AddonDaoFactory create(Provider<DatabaseHelper> provider) {
        return new AddonDaoFactory(provider);
    }

    /**
     * Constructs the DAO directly; get also uses this path.
     */
    public static AddonDao newInstance(DatabaseHelper databaseHelper) {
        return new AddonDao(databaseHelper);
    }

    @Override
    public AddonDao get() {
        return newInstance(dbHelperProvider.get());
    }
}
