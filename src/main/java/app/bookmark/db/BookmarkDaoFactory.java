/*
 * Dagger factory for SqliteBookmarkDao: get() asks the provider for a DatabaseHelper and passes it
 * to newDao, so every get() call yields a new DAO. newDao builds one directly from a helper.
 */
package app.bookmark.db;

import app.db.DatabaseHelper;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class BookmarkDaoFactory implements Factory<SqliteBookmarkDao> {
    public final Provider<DatabaseHelper> provider;

    public BookmarkDaoFactory(Provider<DatabaseHelper> provider) {
        this.provider = provider;
    }

    public static BookmarkDaoFactory create(Provider<DatabaseHelper> provider) {
        return new BookmarkDaoFactory(provider);
    }

    public static SqliteBookmarkDao newDao(DatabaseHelper helper) {
        return new SqliteBookmarkDao(helper);
    }

    @Override
    public SqliteBookmarkDao get() {
        return newDao(this.provider.get());
    }
}
