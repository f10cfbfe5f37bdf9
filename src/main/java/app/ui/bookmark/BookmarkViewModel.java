/*
 * Loads, lists and saves the bookmark edited by BookmarkFragment and publishes each result through
 * LiveData that the fragment observes. Each operation runs a callable on the io scheduler,
 * delivers on the main thread, and is bound to this view model through RxAdapters.fromObservable;
 * errors are only logged with Timber. folderName and bookmarkData are read back when saving, so
 * the folder and record id used are whatever was last published or set.
 */
package app.ui.bookmark;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import app.di.AppAccessors;

import app.model.HistoryItem;

import app.search.history.HistoryDao;

import app.view.rx.RxAdapters;

import java.util.Collections;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;
import com.github.promeg.pinyinhelper.Pinyin;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

public class BookmarkViewModel extends AutoDisposeViewModel {
    public MutableLiveData<String> folderName = new MutableLiveData<>();
    public MutableLiveData<List<String>> folderList = new MutableLiveData<>();
    public MutableLiveData<HistoryItem> bookmarkData = new MutableLiveData<>();
    public final HistoryDao repository;
    public MutableLiveData<Integer> saveResult = new MutableLiveData<>();
    /**
     * Set when loadOrCreateBookmark finds no usable record and stays true afterwards.
     */
    public boolean created = false;

    public BookmarkViewModel() {
        this.repository = AppAccessors.getRepositoryAccess();
    }

    public void loadBookmark(int id, String name, String url) {
        Single.fromCallable(() -> loadOrCreateBookmark(id, url, name))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxAdapters.fromObservable(this))
                .subscribe(this::publishBookmark, Timber::w);
    }

    private HistoryItem loadOrCreateBookmark(int id, String url, String title) {
        HistoryItem m = null;
        // Ids of zero or below are never looked up; the fragment passes -1 when no id is given.
        if (id > 0) {
            m = this.repository.getRecordById(id);
        }
        if (m == null || m.getUrl().isEmpty()) {
            this.created = true;
            m = new HistoryItem(url, title);
            m.setId(-1);
        }
        return m;
    }

    public void loadFolders() {
        Single.fromCallable(this::fetchFolders)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxAdapters.fromObservable(this))
                .subscribe(this::postFolders, Timber::w);
    }

    /**
     * The stored keyword list gets "" for no folder, and the current folder name is added if it is
     * missing. The list is then sorted by the pinyin of each upper-cased name, so entries compare
     * by their pinyin spelling.
     */
    private List fetchFolders() {
        List<String> oldList = this.repository.listKeywords();
        oldList.add(0, "");
        String currentSetName = this.folderName.getValue();
        if (currentSetName != null && !currentSetName.isEmpty() && !oldList.contains(currentSetName)) {
            oldList.add(currentSetName);
        }
        Collections.sort(oldList, (f1, f2) -> Pinyin.toPinyin(f1.toUpperCase(), "").compareTo(Pinyin.toPinyin(f2.toUpperCase(), "")));
        return oldList;
    }

    public void saveBookmark(String title, String url) {
        Maybe.fromCallable(() -> this.saveToRepository(url, title))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxAdapters.fromObservable(this))
                .subscribe(this::postSaveResult, Timber::w);
    }

    /**
     * Runs on the io thread. A missing bookmarkData or an id of -1 inserts a new record; otherwise
     * the fields are updated in place and a failed update becomes -1. Only ids above zero are
     * returned, so a null return completes the Maybe empty and saveResult gets no new value.
     */
    private Integer saveToRepository(String url, String name) {
        String keyword = this.folderName.getValue() == null ? "" : this.folderName.getValue();
        int id = this.bookmarkData.getValue() == null ? -1 : this.bookmarkData.getValue().getId();
        if (id == -1) {
            id = this.repository.insertBookmark(HistoryItem.create(url, name, keyword));
        } else {
            boolean success = this.repository.updateFields(id, url, name, keyword);
            if (!success) {
                id = -1;
            }
        }
        return id > 0 ? Integer.valueOf(id) : null;
    }

    /**
     * bookmarkData is set before folderName, so the fragment fills the fields before the folder
     * picker.
     */
    private void publishBookmark(HistoryItem item) {
        this.bookmarkData.setValue(item);
        this.folderName.setValue(item.getFolder());
    }

    private void postFolders(List list) {
        this.folderList.setValue(list);
    }

    private void postSaveResult(Integer id) {
        this.saveResult.setValue(id);
    }

    public void setFolderName(String name) {
        this.folderName.setValue(name);
    }

    public LiveData<String> getFolderName() {
        return this.folderName;
    }

    public LiveData<HistoryItem> getBookmarkData() {
        return this.bookmarkData;
    }

    public LiveData<List<String>> getFolders() {
        return this.folderList;
    }

    public LiveData<Integer> getSaveResult() {
        return this.saveResult;
    }

    public boolean isCreated() {
        return this.created;
    }
}
