/*
 * Builds a new database helper over the Context the provider supplies.
 */
package app.db;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates the database helper over the application context.
 */
public final class DatabaseHelperFactory implements Factory<DatabaseHelper> {
    public final Provider<Context> contextProvider;

    public DatabaseHelperFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static DatabaseHelperFactory create(Provider<Context> contextProvider) {
        return new DatabaseHelperFactory(contextProvider);
    }

    @Override
    public DatabaseHelper get() {
        return new DatabaseHelper(contextProvider.get());
    }
}
