package app.history;

import androidx.lifecycle.LiveData;

import app.view.rx.RxAdapters;
import app.download.scan.DownloadCache;
import app.model.OfflinePage;

import b.i.n;

import f.a.a.a.d.b_2;
import f.a.a.b.p;

import l.a.a_2;

import mark.via.common.rx.AutoDisposeViewModel;

import java.util.List;

/**
 * Holds the offline page list and an empty flag for the screen, loading and searching through
 * DownloadCache off the main thread.
 */
public class OfflinePagesViewModel extends AutoDisposeViewModel {
    public final n<List<OfflinePage>> pagesData = new n<>();
    public final n<Boolean> emptyData = new n<>();
    public boolean loaded = false;

    public final DownloadCache repository;

    public OfflinePagesViewModel(DownloadCache repository) {
        this.repository = repository;
    }

    public LiveData<List<OfflinePage>> getPages() {
        return pagesData;
    }

    public LiveData<Boolean> getEmptyState() {
        return emptyData;
    }

    public void loadPages() {
        a_2.a("load offline pages");
        p.f(this::fetchPages).
                k(f.a.a.i.a_2.b()).
                i(b_2.b()).
                l(RxAdapters.fromObservable(this)).
                a(this::postPages, a_2::d);
    }

    private List<OfflinePage> fetchPages() {
        // The first load passes false and later loads true; postPages sets the flag after any
        // successful load.
        return repository.load(loaded);
    }

    private void postPages(List<OfflinePage> pages) {
        this.loaded = true;
        this.pagesData.m(pages);
        this.emptyData.m(pages.isEmpty());
    }

    public OfflinePage removePage(int position) {
        List<OfflinePage> pages = pagesData.getValue();
        // Returns null when nothing is loaded or the position is out of range, so callers can skip
        // updating the UI.
        if (pages == null || position < 0 || position >= pages.size()) return null;

        // Removes the page from the list the LiveData holds, in place, without posting a new
        // value; observers are not told, and the caller updates the adapter itself.
        OfflinePage page = pages.remove(position);
        repository.delete(page);
        // Only the empty flag is posted, so the empty view appears after the last page is deleted.
        if (pages.isEmpty()) {
            emptyData.m(Boolean.TRUE);
        }
        return page;
    }

    public void searchOfflinePages(String query) {
        a_2.a("search offline pages by: %s", query);
        // A null or empty query reloads the full list rather than searching.
        if (query == null || query.length() == 0) {
            loadPages();
            return;
        }
        p.f(() -> searchPages(query)).
                k(f.a.a.i.a_2.b()).
                i(b_2.b()).
                l(RxAdapters.fromObservable(this)).
                a(this::postSearchResults, a_2::d);
    }

    private List<OfflinePage> searchPages(String query) {
        return repository.find(query);
    }

    /**
     * Unlike postPages this leaves the loaded flag unchanged.
     */
    private void postSearchResults(List<OfflinePage> pages) {
        this.pagesData.m(pages);
        this.emptyData.m(pages.isEmpty());
    }
}
