package app.search.history;

import app.addons.db.AddonDataSource;
import app.bookmark.db.BookmarkDao;
import app.entry.db.EntryDao;
import app.history.store.HistoryStore;
import app.settings.db.SettingsStore;
import g.a.a_2;

/**
 * Provider-based factory that resolves all five dependencies on each get() call, so every call
 * builds a new repository.
 */
public final class HistoryRepositoryFactory implements e.a.d_2<HistoryRepository> {

    public final a_2<BookmarkDao> recordDaoProvider;
    public final a_2<HistoryStore> suggestionDaoProvider;
    public final a_2<EntryDao> entryDaoProvider;
    public final a_2<AddonDataSource> categoryDaoProvider;
    public final a_2<SettingsStore> hotwordSourceProvider;

    public HistoryRepositoryFactory(a_2<BookmarkDao> recordDaoProvider,
            a_2<HistoryStore> suggestionDaoProvider,
             a_2<EntryDao> entryDaoProvider,
            a_2<AddonDataSource> categoryDaoProvider,
            a_2<SettingsStore> hotwordSourceProvider) {
        this.recordDaoProvider = recordDaoProvider;
        this.suggestionDaoProvider = suggestionDaoProvider;
        this.entryDaoProvider = entryDaoProvider;
        this.categoryDaoProvider = categoryDaoProvider;
        this.hotwordSourceProvider = hotwordSourceProvider;
    }

    public static HistoryRepositoryFactory create(a_2<BookmarkDao> recordDaoProvider,
            a_2<HistoryStore> suggestionDaoProvider,
             a_2<EntryDao> entryDaoProvider,
            a_2<AddonDataSource> categoryDaoProvider,
            a_2<SettingsStore> hotwordSourceProvider) {
        return new HistoryRepositoryFactory(recordDaoProvider, suggestionDaoProvider, entryDaoProvider,
                categoryDaoProvider, hotwordSourceProvider);
    }

    /**
     * Every call starts a new background reload of cached entries.
     */
    public static HistoryRepository createRepository(BookmarkDao recordDao, HistoryStore suggestionDao,
            EntryDao entryDao, AddonDataSource categoryDao,
            SettingsStore hotwordSource) {
        return new HistoryRepository(recordDao, suggestionDao, entryDao, categoryDao, hotwordSource);
    }

    @Override
    public HistoryRepository get() {
        return createRepository(recordDaoProvider.get(), suggestionDaoProvider.get(),
                entryDaoProvider.get(), categoryDaoProvider.get(), hotwordSourceProvider.get());
    }
}
