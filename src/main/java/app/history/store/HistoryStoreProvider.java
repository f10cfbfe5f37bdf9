/*
 * Dagger factory: each get call builds a new HistoryStoreImpl from the DatabaseHelper the wrapped
 * provider returns. create builds one from a helper passed in directly.
 */
package app.history.store;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.db.DatabaseHelper;

public final class HistoryStoreProvider implements Factory<HistoryStoreImpl> {
    public final Provider<DatabaseHelper> helperProvider;

    public HistoryStoreProvider(Provider<DatabaseHelper> helperProvider) {
        this.helperProvider = helperProvider;
    }

    public static HistoryStoreProvider of(Provider<DatabaseHelper> helperProvider) {
        return new HistoryStoreProvider(helperProvider);
    }

    public static HistoryStoreImpl create(DatabaseHelper helper) {
        return new HistoryStoreImpl(helper);
    }

    @Override
    public HistoryStoreImpl get() {
        return create(helperProvider.get());
    }
}
