package app.ui.bookmark;

import androidx.lifecycle.LiveData;

import b.i.n;

import f.a.a.b.g_2;
import f.a.a.b.p;

import app.di.AppAccessors;

import app.model.HistoryItem;

import app.search.history.HistoryDao;

import app.view.rx.RxAdapters;

import java.util.Collections;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;

/**
 * Holds one bookmark being edited, its folder name and the known folders. Loads and saves run in
 * the background and post results through LiveData.
 */
public class BookmarkViewModel extends AutoDisposeViewModel {
    public n<String> folderName = new n<>();
    public n<List<String>> folderList = new n<>();
    public n<HistoryItem> bookmarkData = new n<>();
    public final HistoryDao repository;
    public n<Integer> saveResult = new n<>();
    public boolean created = false;

    public BookmarkViewModel() {
        this.repository = AppAccessors.getRepositoryAccess();
    }

    public void loadBookmark(int id, String name, String url) {
        p.f(() -> loadOrCreateBookmark(id, url, name))
                .k(f.a.a.i.a_2.b())
                .i(f.a.a.a.d.b_2.b())
                .l(RxAdapters.fromObservable(this))
                .a(this::publishBookmark, l.a.a_2::h);
    }

    /**
     * An id of 0 or less skips the lookup. A missing record, or one with an empty URL, is replaced
     * by a new item with id -1 built from the passed url and title, and created is set to true.
     */
    private HistoryItem loadOrCreateBookmark(int id, String url, String title) {
        HistoryItem m = null;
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
        p.f(this::fetchFolders)
                .k(f.a.a.i.a_2.b())
                .i(f.a.a.a.d.b_2.b())
                .l(RxAdapters.fromObservable(this))
                .a(this::postFolders, l.a.a_2::h);
    }

    /**
     * "" is inserted to represent no folder. The current name is added if the repository does not
     * know it yet, so an unsaved folder stays selectable. Sorting compares upper-cased names.
     */
    private List fetchFolders() {
        List<String> oldList = this.repository.listKeywords();
        oldList.add(0, "");
        String currentSetName = this.folderName.getValue();
        if (currentSetName != null && !currentSetName.isEmpty() && !oldList.contains(currentSetName)) {
            oldList.add(currentSetName);
        }
        Collections.sort(oldList, (f1, f2) -> d.c.a.a.b_2.e(f1.toUpperCase(), "").compareTo(d.c.a.a.b_2.e(f2.toUpperCase(), "")));
        return oldList;
    }

    public void saveBookmark(String title, String url) {
        g_2.g(() -> this.saveToRepository(url, title))
                .m(f.a.a.i.a_2.b())
                .j(f.a.a.a.d.b_2.b())
                .p(RxAdapters.fromObservable(this))
                .a(this::postSaveResult, l.a.a_2::h);
    }

    /**
     * An id of -1 means insert a new record with the current folder, using "" when no folder is
     * set. Otherwise the existing record is updated, and a failed update also turns into -1.
     */
    private Integer saveToRepository(String url, String name) {
        String keyword = this.folderName.getValue() == null ? "" : this.folderName.getValue();
        int id = this.bookmarkData.getValue() == null ? -1 : this.bookmarkData.getValue().getId();
        if (id == -1) {
            id = this.repository.updateRecord(HistoryItem.create(url, name, keyword));
        } else {
            boolean success = this.repository.updateFields(id, url, name, keyword);
            if (!success) {
                id = -1;
            }
        }
        // Only a positive id counts as success. Anything else posts null to the fragment.
        return id > 0 ? Integer.valueOf(id) : null;
    }

    /**
     * The folder name is published together with the bookmark, so the picker shows the stored
     * folder.
     */
    private void publishBookmark(HistoryItem item) {
        this.bookmarkData.m(item);
        this.folderName.m(item.getFolder());
    }

    private void postFolders(List list) {
        this.folderList.m(list);
    }

    private void postSaveResult(Integer id) {
        this.saveResult.m(id);
    }

    public void setFolderName(String name) {
        this.folderName.m(name);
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
