/*
 * Holds the offline page list and an empty flag as LiveData for the fragment. Loads and searches
 * go through DownloadCache on an io thread, and results are posted on the main thread, where
 * observers receive them. Subscriptions are bound to this view model through AutoDisposeViewModel.
 * Deletion edits the current list in place and deletes the page from the repository.
 */
package app.history;

import androidx.lifecycle.LiveData;

import app.view.rx.RxAdapters;
import app.download.scan.DownloadCache;
import app.model.OfflinePage;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;

import timber.log.Timber;

import mark.via.common.rx.AutoDisposeViewModel;

import java.util.List;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class OfflinePagesViewModel extends AutoDisposeViewModel {
    public final MutableLiveData<List<OfflinePage>> pagesData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> emptyData = new MutableLiveData<>();
    /**
     * Passed to repository.load: false for the first load, true once any load has posted.
     */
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
        Timber.d("load offline pages");
        // RxAdapters.fromObservable(this) ties the subscription to this view model.
        Single.fromCallable(this::fetchPages).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                to(RxAdapters.fromObservable(this)).
                subscribe(this::postPages, Timber::e);
    }

    private List<OfflinePage> fetchPages() {
        return repository.load(loaded);
    }

    private void postPages(List<OfflinePage> pages) {
        this.loaded = true;
        this.pagesData.setValue(pages);
        this.emptyData.setValue(pages.isEmpty());
    }

    /**
     * Returns null with no change when there is no list or the position is outside 0 to size-1.
     * pagesData is not set again, so observers hear only emptyData turning true when the last page
     * goes.
     */
    public OfflinePage removePage(int position) {
        List<OfflinePage> pages = pagesData.getValue();
        if (pages == null || position < 0 || position >= pages.size()) return null;

        OfflinePage page = pages.remove(position);
        repository.delete(page);
        if (pages.isEmpty()) {
            emptyData.setValue(Boolean.TRUE);
        }
        return page;
    }

    public void searchOfflinePages(String query) {
        Timber.d("search offline pages by: %s", query);
        // A null or empty query reloads the full list instead of searching.
        if (query == null || query.length() == 0) {
            loadPages();
            return;
        }
        Single.fromCallable(() -> searchPages(query)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                to(RxAdapters.fromObservable(this)).
                subscribe(this::postSearchResults, Timber::e);
    }

    private List<OfflinePage> searchPages(String query) {
        return repository.find(query);
    }

    /**
     * Unlike postPages, this leaves loaded unchanged.
     */
    private void postSearchResults(List<OfflinePage> pages) {
        this.pagesData.setValue(pages);
        this.emptyData.setValue(pages.isEmpty());
    }
}
