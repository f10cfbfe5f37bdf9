/*
 * Keeps two lists of HistoryItem for the screen: a paged list in itemsSource, grown page by page
 * from offset, and a full or searched list in allItemsSource, sorted and shown through LiveData.
 * Reads and bulk writes to HistoryDao run on the io scheduler and report back on the main thread,
 * where the result handlers set LiveData; RxAdapters.fromObservable(this) ties those subscriptions
 * to this view model. Edits change the lists in place and write to the repository, and most of
 * them also set a flag on ToolbarFlags. searchText, offset, headerCount, viewMode and the layout
 * comparator are shared between calls, so layout must exist (the constructor builds it) before any
 * sorted result or view-mode change arrives.
 */
package app.history;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.search.history.HistoryDao;
import app.model.HistoryItem;
import app.settings2.SettingsStore2;
import app.settings2.ToolbarFlags;
import app.di.AppAccessors;
import app.pager.list.SortComparator;
import app.ui.SingleLiveEvent;
import app.view.rx.RxAdapters;
import app.ui.swipe.FileSortComparator;
import app.ui.url.UrlItem;
import app.util.AsyncTasks;
import app.util.BookmarkHtmlUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import mark.via.common.rx.AutoDisposeViewModel;
import androidx.arch.core.util.Function;
import androidx.core.util.Pair;
import timber.log.Timber;

/** 播放列表视图模型。 */
public class PlaylistViewModel extends AutoDisposeViewModel {
    /**
     * Entries are kept unique by addEntry, and getFilterEntries returns this same list, so callers
     * see and may change it directly.
     */
    public final List<UrlItem> filterEntries = new ArrayList<>();
    public LiveData<Integer> count;
    public LiveData<String> queryHistory;
    public LiveData<List<HistoryItem>> items;
    public LiveData<List<HistoryItem>> allItems;
    public LiveData<Integer> total;
    public final SettingsStore2 settings;
    public final HistoryDao repository;
    /**
     * Length of the leading run of folder items in the last list sorted by layout; onSearchResult
     * resets it to 0, and moveItem uses it to turn screen positions into stored ones.
     */
    public int headerCount;
    public String searchText = "";
    /**
     * Start index for the next page: onPageLoaded sets it to the merged list size, removeAndDelete
     * lowers it by one, and clearSince and loadFiltered reset it to 0.
     */
    public int offset = 0;
    /**
     * Mode read from settings: 2 turns moveItem into a no-op, and any other non-zero mode makes
     * moveItem count positions from the end.
     */
    public int viewMode;
    public final SingleLiveEvent<Integer> countSource = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> reloadSignal = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> clearSignal = new SingleLiveEvent<>();
    public final MutableLiveData<Integer> indexSource = new MutableLiveData<>();
    public LiveData<Integer> indexLive = indexSource;
    public final SingleLiveEvent<String> queryInput = new SingleLiveEvent<>();
    public LiveData<String> queryLive = queryInput;
    public LiveData<Boolean> loading;
    public LiveData<Boolean> emptyFlag;
    public LiveData<Boolean> allEmpty;
    public LiveData<Void> reloadEvents = reloadSignal;
    public LiveData<Void> clearEvents = clearSignal;
    public MutableLiveData<Boolean> loadingSource = new MutableLiveData<>();
    public final MutableLiveData<List<HistoryItem>> itemsSource = new MutableLiveData<>();
    public final MutableLiveData<List<HistoryItem>> allItemsSource = new MutableLiveData<>();
    public final SingleLiveEvent<Integer> totalSource = new SingleLiveEvent<>();
    public final MutableLiveData<String> queryHistorySource = new MutableLiveData<>();
    public SortComparator layout;

    public PlaylistViewModel(HistoryDao repo, SettingsStore2 settingsStore) {
        count = countSource;
        // Emits only once itemsSource holds a value, which is why onPageLoaded stores an empty
        // list when the very first page comes back empty.
        emptyFlag = Transformations.map(itemsSource, (Function<List<HistoryItem>, Boolean>) List::isEmpty);
        loading = loadingSource;
        items = itemsSource;
        allItems = allItemsSource;
        allEmpty = Transformations.map(allItemsSource, (Function<List<HistoryItem>, Boolean>) List::isEmpty);
        total = totalSource;
        queryHistory = queryHistorySource;
        repository = repo;
        settings = settingsStore;
        // Must run in the constructor, because applySortedList sorts with layout and setViewMode
        // calls layout.updateMode.
        generateLayout();
    }

    /**
     * Reads up to i rows starting at the current offset; loadItems calls it on the io thread.
     */
    private List loadPage(int i) {
        return this.repository.listPage(this.offset, i);
    }

    /**
     * Copies the shown rows, appends the new page and sets a new list object so observers are
     * notified. The loading flag stays true only when the page came back full: asking for 120 and
     * getting 120 gives true, while getting 50 gives false.
     */
    private void onPageLoaded(int i, List list) {
        if (list.isEmpty()) {
            if (this.itemsSource.getValue() == null) {
                this.itemsSource.setValue(new ArrayList());
            }
            this.loadingSource.setValue(Boolean.FALSE);
            return;
        }
        ArrayList arrayList = new ArrayList();
        if (this.itemsSource.getValue() != null) {
            arrayList.addAll(this.itemsSource.getValue());
        }
        arrayList.addAll(list);
        // Moves the next page past everything shown: a page of 120 followed by one of 50 leaves
        // offset at 170.
        this.offset = arrayList.size();
        this.itemsSource.setValue(arrayList);
        this.loadingSource.setValue(Boolean.valueOf(i <= list.size()));
    }

    /**
     * num is -1 when the file gave no list and 0 when it was empty. Only a positive count reloads
     * the sorted list, but totalSource is posted in every case.
     */
    private void onImported(Integer num) {
        ToolbarFlags.getInstance().setFlag8(true);
        if (num.intValue() > 0) {
            refresh();
        }
        this.totalSource.setValue(num);
    }

    /**
     * Sorts with FileSortComparator instead of layout and does not call countHeaders, so
     * headerCount is set to 0 here.
     */
    private void onSearchResult(List list) {
        Collections.sort(list, new FileSortComparator());
        this.allItemsSource.setValue(list);
        this.headerCount = 0;
    }

    private void onPreviewLoaded(List list) {
        this.loadingSource.setValue(Boolean.FALSE);
        this.itemsSource.setValue(list);
    }

    /**
     * Sorts the list in place with the current layout, publishes it, then recounts the leading
     * folder items.
     */
    private void applySortedList(List list) {
        Collections.sort(list, this.layout);
        this.allItemsSource.setValue(list);
        countHeaders(list);
    }

    /**
     * The updated items are not used; the sorted list is simply reloaded with the current
     * searchText.
     */
    private void onBatchUpdated(List list) {
        refresh();
    }

    public void generateLayout() {
        int viewMode = this.settings.loadViewMode();
        this.viewMode = viewMode;
        this.layout = SortComparator.create(viewMode);
    }

    /**
     * Stores the query in searchText before the lookup, so a later refresh repeats it. The value
     * passed to Single.just is not read; the captured query is used, and the result goes through
     * applySortedList.
     */
    public void search(String query) {
        this.searchText = query;
        queryHistorySource.setValue(query);
        Single.just(query).map(s1 -> {
            return repository.listByKeyword(query);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(RxAdapters.fromObservable(this)).subscribe(list -> applySortedList(list), Timber::e);
    }

    /**
     * Asks for 120 rows from the current offset; callers that want the top reset offset to 0
     * first.
     */
    public void reloadFirstPage() {
        loadItems(120);
    }

    public void loadItems(int count) {
        Single.fromCallable(() -> loadPage(count)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(RxAdapters.fromObservable(this)).subscribe(list -> onPageLoaded(count, list), Timber::e);
    }

    /**
     * Outside mode 0, positions are mirrored inside the non-header part. With 10 items,
     * headerCount 2 and f = 0, from = 10 - 2 - 1 - 0 = 7. The repository call runs through
     * AsyncTasks with the current searchText.
     */
    public void moveItem(int f, int t) {
        if (f != t && viewMode != 2) {
            final int from = viewMode != 0 ? (size() - headerCount) - 1 - f : f;
            final int to = viewMode != 0 ? (size() - headerCount) - 1 - t : t;
            AsyncTasks.execute(() -> repository.hasMatch(searchText, from, to));
        }
    }

    /**
     * Moves the item in place without setValue, so observers are not notified; both indices must
     * lie within the list.
     */
    public void reorderLocal(int f, int t) {
        List<HistoryItem> list = allItemsSource.getValue();
        if (list != null) {
            list.add(t, list.remove(f));
            ToolbarFlags.getInstance().setFlag8(true);
        }
    }

    public int addRecord(HistoryItem item) {
        ToolbarFlags.getInstance().setFlag8(true);
        return repository.insertBookmark(item);
    }

    /**
     * Takes the URL from the paged list at position and passes pos as the mask to addToQueue; an
     * out-of-range position does nothing.
     */
    public void addItemAt(int position, int pos) {
        List<HistoryItem> list = itemsSource.getValue();
        if (list != null && position >= 0 && position < list.size()) {
            String url = list.get(position).getUrl();
            addToQueue(url, pos);
        }
    }

    public void insertItem(int position, HistoryItem item) {
        List<HistoryItem> list = allItemsSource.getValue();
        if (list != null && position >= 0 && position <= list.size()) {
            list.add(position, item);
        }
    }

    /**
     * A null or empty URL is ignored. Mask 2 clears clearSignal, and any other mask clears
     * reloadSignal.
     */
    public void addToQueue(String url, int mask) {
        if (url != null && !url.isEmpty()) {
            addEntry(url, mask);
            (mask != 2 ? reloadSignal : clearSignal).clearValue();
        }
    }

    public final void addEntry(String folderurl, int index_color_flag) {
        final UrlItem item = new UrlItem(folderurl, index_color_flag);
        // UrlItem equality decides duplicates; an equal entry gets its place set to the new flag
        // instead of a second entry being added.
        int i = filterEntries.indexOf(item);
        if (i >= 0) {
            filterEntries.get(i).setWhere(index_color_flag);
        } else {
            filterEntries.add(item);
        }
    }

    public void refresh() {
        search(searchText);
    }

    /**
     * Reports success when insertRecord returns a positive value.
     */
    public boolean removeItem(HistoryItem item) {
        ToolbarFlags.getInstance().setFlag1(true);
        return repository.insertRecord(item) > 0;
    }

    public void markDirty(int id) {
        repository.deleteBookmark(id);
        ToolbarFlags.getInstance().setFlag8(true);
    }

    /**
     * The first row of listIdCounts passes through unchanged as element 0, and the rest are summed
     * into four time buckets. The list must hold at least one row, because row 0 is read without a
     * check. The returned Single is not tied to this view model.
     */
    public Single<List<Pair<Long, Integer>>> getPlayStats() {
        return Single.fromCallable(() -> {
            return repository.listIdCounts();
        }).map(list -> {
            // 计算今天零点的秒级时间戳（考虑时区偏移）
            TimeZone tz = Calendar.getInstance().getTimeZone();
            long oneday = 86400L;
            long offset = (long) (tz.getRawOffset() / 1000);
            long currentTimeSec = System.currentTimeMillis() / 1000L + offset;
            // Shifts now into local seconds with the raw offset (daylight saving is not included),
            // floors to a whole day, then shifts back. At UTC+8 the offset is 28800, so a local
            // value of 3*86400 + 36000 floors to 3*86400 and gives 3*86400 - 28800.
            long timestampToday = currentTimeSec / oneday * oneday - offset;

            int[] counts = {(Integer) list.get(0).second, 0, 0, 0, 0};
            long[] timestamps = new long[5];
            timestamps[0] = (Long) list.get(0).first;
            timestamps[1] = timestampToday;           // 今天
            timestamps[2] = timestampToday - oneday;          // 昨天
            timestamps[3] = timestampToday - oneday * 6;      // 六天前零点起
            timestamps[4] = 0;                        // 全部

            // Buckets overlap: a row adds its count to every bucket whose start is at or before
            // its timestamp. A row from today 08:00 with count 3 adds 3 to buckets 1 through 4,
            // and a row from three days ago adds only to buckets 3 and 4.
            for (int i = 1, len = list.size(); i < len; i++) {
                for (int j = 1; j < 5; j++) {
                    if ((Long) list.get(i).first >= timestamps[j]) {
                        counts[j] += (Integer) list.get(i).second;
                    }
                }
            }

            List<Pair<Long, Integer>> res = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                res.add(new Pair<>(timestamps[i], counts[i]));
            }
            return res;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Removes only from the in-memory list: storage is not touched and observers are not notified.
     * An out-of-range position returns null.
     */
    public HistoryItem removeAt(int position) {
        List<HistoryItem> list = allItemsSource.getValue();
        if (list != null && position >= 0 && position < list.size()) {
            return list.remove(position);
        }
        return null;
    }

    /**
     * Deletes rows with deleteHistorySince on the io thread, then clears the paged list and
     * reloads it from the start.
     */
    public void clearSince(long seconds) {
        Single.fromCallable(() -> {
            return repository.deleteHistorySince(seconds);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(RxAdapters.fromObservable(this)).subscribe(num -> {
            // The count removed is not used. Paging restarts from zero, and offset must reset
            // before reloadFirstPage so the first page is not skipped.
            offset = 0;
            itemsSource.setValue(new ArrayList<>());
            loadingSource.setValue(Boolean.FALSE);
            reloadFirstPage();
        }, Timber::e);
    }

    /**
     * Indexes are removed one after another, so each one refers to the list left by the earlier
     * removals: [2, 2] takes out the original items 2 and 3. Repository deletes run on the calling
     * thread. An empty array publishes nothing and returns false.
     */
    public boolean removeSelected(int[] indexes) {
        List<HistoryItem> list = allItemsSource.getValue();
        if (list == null) return false;

        int count = 0;
        for (int idx : indexes) {
            HistoryItem item = list.remove(idx);
            repository.deleteBookmark(item.getId());
            count++;
        }
        if (count > 0) {
            ToolbarFlags.getInstance().setFlag8(true);
            allItemsSource.setValue(list);
        }
        return count > 0;
    }

    public void deleteRecordAsync(int id) {
        AsyncTasks.execute(() -> repository.trim(id));
    }

    /**
     * Works on the paged list. Lowering offset keeps the next page in line with the rows still
     * stored, and the row is deleted off the main thread through trim. When the list becomes empty
     * it is published, so emptyFlag updates, and null is returned; otherwise the list changes
     * without notification.
     */
    public HistoryItem removeAndDelete(int position) {
        List<HistoryItem> list = itemsSource.getValue();
        if (list != null && position >= 0 && position < list.size()) {
            offset--;
            HistoryItem item = list.remove(position);
            deleteRecordAsync(item.getId());
            if (list.isEmpty()) {
                itemsSource.setValue(list);
                return null;
            }
            return item;
        }
        return null;
    }

    public HistoryItem getItem(int position) {
        List<HistoryItem> list = allItemsSource.getValue();
        if (list != null && position >= 0 && position < list.size()) {
            return list.get(position);
        }
        return null;
    }

    /**
     * Searches for query while keeping the current searchText as the filter.
     */
    public void applySearch(String query) {
        searchWithQuery(query, searchText);
    }

    public int size() {
        return allItemsSource.getValue() == null ? 0 : allItemsSource.getValue().size();
    }

    /**
     * An empty query falls back to refresh, and a null filter becomes "". The filter is stored as
     * searchText before the lookup, and the results go through onSearchResult.
     */
    public void searchWithQuery(String query, String filter) {
        if (query == null || query.isEmpty()) {
            refresh();
            return;
        }
        if (filter == null) {
            filter = "";
        }
        this.searchText = filter;
        queryHistorySource.setValue(filter);
        final String finalFilter = filter;
        Single.fromCallable(() -> repository.searchRecords(query, finalFilter, 0)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(RxAdapters.fromObservable(this)).subscribe(list -> onSearchResult(list), Timber::e);
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * An empty query restarts paging from the top. Otherwise up to 1024 matches replace the paged
     * list through onPreviewLoaded, which leaves offset unchanged.
     */
    public void loadFiltered(String query) {
        if (query == null || query.isEmpty()) {
            offset = 0;
            itemsSource.setValue(new ArrayList<>());
            reloadFirstPage();
            return;
        }
        Single.fromCallable(() -> {
            return repository.searchHistory(query, 1024);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(RxAdapters.fromObservable(this)).subscribe(list -> onPreviewLoaded(list), Timber::e);
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public void setIndex(int position) {
        indexSource.setValue(position);
    }

    public String getTitleAt(int position) {
        List<HistoryItem> list = itemsSource.getValue();
        if (list == null || position < 0 || position >= list.size()) return null;
        return list.get(position).getUrl();
    }

    /**
     * Sets the folder on items at valid indices and skips the rest; the items change in place on
     * the io thread, saveAll runs there, and then the list is reloaded.
     */
    public void updateSelected(int[] selectedIds, String folder) {
        List<HistoryItem> allList = allItemsSource.getValue();
        if (allList == null) return;

        Observable.fromArray(new int[][]{selectedIds}).map(indices -> {
            List<HistoryItem> updatedItems = new ArrayList<>();
            for (int idx : selectedIds) {
                if (idx >= 0 && idx < allList.size()) {
                    HistoryItem item = allList.get(idx);
                    item.setFolder(folder);
                    updatedItems.add(item);
                }
            }
            return updatedItems;
        }).doOnNext(repository::saveAll).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(RxAdapters.fromObservable(this)).subscribe(list -> onBatchUpdated(list), Timber::e);
    }

    public List<UrlItem> getFilterEntries() {
        return filterEntries;
    }

    /**
     * Saves the mode, but the list is reloaded only when layout.updateMode returns true; layout
     * itself is not replaced here.
     */
    public void setViewMode(int mode) {
        viewMode = mode;
        settings.saveViewMode(mode);
        if (layout.updateMode(mode)) {
            refresh();
        }
        ToolbarFlags.getInstance().setFlag8(true);
    }

    public int getViewMode() {
        return viewMode;
    }

    // 统计列表开头连续的文件夹项数量
    public final void countHeaders(List<HistoryItem> list) {
        // The count stops at the first non-folder item: [folder, folder, item, folder] gives 2,
        // and an empty list gives 0.
        int header = 0;
        for (HistoryItem item : list) {
            if (item.isFolderUrl()) {
                header++;
            } else {
                break;
            }
        }
        headerCount = header;
    }

    /**
     * Saves through AppAccessors.getRepositoryAccess() instead of this.repository. A failed save
     * is printed and ignored, and the parsed count is still reported; a null list reports -1.
     */
    public void importFrom(InputStream stream) {
        Maybe.fromCallable(() -> {
            List<HistoryItem> list = BookmarkHtmlUtils.readBookmarks(stream);
            if (list != null && !list.isEmpty()) {
                try {
                    AppAccessors.getRepositoryAccess().saveAll(list);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            return list == null ? -1 : list.size();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(RxAdapters.fromObservable(this)).subscribe(num -> onImported(num), Timber::e);
    }
}
