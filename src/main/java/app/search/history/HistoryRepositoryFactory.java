/*
 * Builds HistoryRepository instances for Dagger. create stores five Providers; each get() calls
 * get() on all five and passes the results to the static createRepository, which runs the
 * constructor. The factory keeps no instance. Every get() therefore makes a new repository, and
 * every new repository again queues reloadEntries through AsyncTasks.execute. createRepository can
 * also be called directly when the five dependencies are already in hand.
 */
package app.search.history;

import app.addons.db.AddonDataSource;
import app.bookmark.db.BookmarkDao;
import app.entry.db.EntryDao;
import app.history.store.HistoryStore;
import app.settings.db.SettingsStore;
import javax.inject.Provider;
import dagger.internal.Factory;

public final class HistoryRepositoryFactory implements Factory<HistoryRepository> {

    public final Provider<BookmarkDao> recordDaoProvider;
    public final Provider<HistoryStore> suggestionDaoProvider;
    public final Provider<EntryDao> entryDaoProvider;
    public final Provider<AddonDataSource> categoryDaoProvider;
    public final Provider<SettingsStore> hotwordSourceProvider;

    public HistoryRepositoryFactory(Provider<BookmarkDao> recordDaoProvider,
            Provider<HistoryStore> suggestionDaoProvider,
             Provider<EntryDao> entryDaoProvider,
            Provider<AddonDataSource> categoryDaoProvider,
            Provider<SettingsStore> hotwordSourceProvider) {
        this.recordDaoProvider = recordDaoProvider;
        this.suggestionDaoProvider = suggestionDaoProvider;
        this.entryDaoProvider = entryDaoProvider;
        this.categoryDaoProvider = categoryDaoProvider;
        this.hotwordSourceProvider = hotwordSourceProvider;
    }

    public static HistoryRepositoryFactory create(Provider<BookmarkDao> recordDaoProvider,
            Provider<HistoryStore> suggestionDaoProvider,
             Provider<EntryDao> entryDaoProvider,
            Provider<AddonDataSource> categoryDaoProvider,
            Provider<SettingsStore> hotwordSourceProvider) {
        // Does the same as the public constructor, in the same argument order.
        return new HistoryRepositoryFactory(recordDaoProvider, suggestionDaoProvider, entryDaoProvider,
                categoryDaoProvider, hotwordSourceProvider);
    }

    public static HistoryRepository createRepository(BookmarkDao recordDao, HistoryStore suggestionDao,
            EntryDao entryDao, AddonDataSource categoryDao,
            SettingsStore hotwordSource) {
        return new HistoryRepository(recordDao, suggestionDao, entryDao, categoryDao, hotwordSource);
    }

    @Override
    public HistoryRepository get() {
        // Java evaluates arguments left to right, so recordDaoProvider is queried first and
        // hotwordSourceProvider last.
        return createRepository(recordDaoProvider.get(), suggestionDaoProvider.get(),
                entryDaoProvider.get(), categoryDaoProvider.get(), hotwordSourceProvider.get());
    }
}
