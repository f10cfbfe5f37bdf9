/*
 * Checks that the app's dependency graph wires its stores to one database. The first test writes
 * through the history repository, closes the graph's helper and reads each record back through new
 * DAOs on a second helper. The second test writes a site rule through the site rules view model
 * and confirms that both the page store and a newly built config cache see it.
 */
package app.di;

import static org.junit.Assert.assertEquals;

import app.bookmark.db.SqliteBookmarkDao;
import app.cache.CacheEntry;
import app.cache.db.ConfigDbStore;
import app.cache.memory.ConfigCache;
import app.data.dao.suggestion.SuggestionDao;
import app.db.DatabaseHelper;
import app.device.settings.SiteRulesViewModel;
import app.history.store.HistoryStoreImpl;
import app.model.HistoryItem;
import app.search.history.HistoryDao;
import app.search.history.HistoryRepository;

import mark.via.BrowserApp;
import mark.via.ShellTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppGraphTest {

    @Test
    public void bookmarkHistoryAndFavoriteSurviveReopeningTheDatabase() {
        AppComponentImpl component = (AppComponentImpl) BrowserApp.getComponent();
        HistoryDao repository = component.getRepository();
        repository.insertBookmark(HistoryItem.create("https://a.example/", "A", ""));
        ((HistoryRepository) repository).suggestionDao.upsert("https://h.example/", "H");
        repository.insertRecord(new HistoryItem("https://f.example/", "F"));

        // Closing the graph's helper before opening a second one means the reads below go through
        // a separate connection to the same database.
        component.helperProvider.get().close();
        DatabaseHelper reopened = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals("A", new SqliteBookmarkDao(reopened).findByUrl("https://a.example/").getTitle());
        // The pairing is crossed: the item upserted through suggestionDao is read back by
        // HistoryStoreImpl, and the item from insertRecord by SuggestionDao, so the test pins
        // which table each call writes.
        assertEquals("H", new HistoryStoreImpl(reopened).getRecent(10).get(0).getTitle());
        assertEquals("F", new SuggestionDao(reopened).listAll().get(0).getTitle());
        reopened.close();
    }

    @Test
    public void settingsWrittenByOneScreenAreReadByTheSiteSettings() throws Exception {
        AppComponent component = BrowserApp.getComponent();
        // The page store loads what storage holds in the background once it is made; a site
        // stored before shows when that load has run, as it has by the time a user opens a screen.
        CacheEntry stored = new CacheEntry();
        stored.modeB = 1;
        ((AppComponentImpl) component).storeProvider.get().put("stored.example", stored);
        // Polls until the background load has picked up the stored entry, so the view model below
        // starts from it.
        ShellTest.waitFor(() -> component.getPageStore().keys().contains("stored.example"));

        SiteRulesViewModel rules = component.getViewModelFactory().create(SiteRulesViewModel.class);
        rules.loadRules();
        rules.setRule("news.example", 2);
        // The value 2 given to setRule must come back from the page store as modeB.
        assertEquals(2, component.getPageStore().getEntry("news.example").getModeB());

        ((AppComponentImpl) component).helperProvider.get().close();
        // A new ConfigCache over a new helper reads only what reached the database.
        ConfigCache reopened = new ConfigCache(new ConfigDbStore(new DatabaseHelper(RuntimeEnvironment.getApplication())));
        // This cache loads in the background too, so it is polled before reading; the rule set as
        // 2 comes back through getGroup.
        ShellTest.waitFor(() -> reopened.keys().contains("news.example"));
        assertEquals(2, reopened.getEntry("news.example").getGroup());
    }
}
