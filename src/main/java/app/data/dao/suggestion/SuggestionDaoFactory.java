/*
 * Builds a new favorites store each time get is called, over whatever helper the provider returns
 * at that moment.
 */
package app.data.dao.suggestion;

import app.db.DatabaseHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates the favorites store over the shared database helper.
 */
public final class SuggestionDaoFactory implements Factory<SuggestionDao> {
    public final Provider<DatabaseHelper> helperProvider;

    public SuggestionDaoFactory(Provider<DatabaseHelper> helperProvider) {
        this.helperProvider = helperProvider;
    }

    public static SuggestionDaoFactory create(Provider<DatabaseHelper> helperProvider) {
        return new SuggestionDaoFactory(helperProvider);
    }

    @Override
    public SuggestionDao get() {
        return new SuggestionDao(helperProvider.get());
    }
}
