/*
 * Holds the state shared by the bookmark dialog and its two pages: the bookmark being edited, its
 * list position, a folder, the edit page's height, and four event streams. Pages write through
 * selectTab, setSearchQuery, saveBookmark, cancelSave and deleteBookmark. The dialog observes the
 * tab, save and delete streams, and the edit page observes the search query, each through its
 * ...Live alias.
 */
package app.bookmark.ui;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.model.HistoryItem;
import app.ui.SingleLiveEvent;

public class BookmarkViewModel extends ViewModel {

    public final MutableLiveData<Integer> tabSelection = new MutableLiveData<>();
    public LiveData<Integer> tabSelectionLive = tabSelection;
    public final MutableLiveData<String> searchQuery = new MutableLiveData<>();
    public LiveData<String> searchQueryLive = searchQuery;
    public final MutableLiveData<SaveRequest> saveEvents = new MutableLiveData<>();
    public LiveData<SaveRequest> saveEventsLive = saveEvents;
    public final SingleLiveEvent<Integer> deleteEvents = new SingleLiveEvent<>();
    public SingleLiveEvent<Integer> deleteEventsLive = deleteEvents;

    /**
     * Set by setBookmarkAndPosition from the dialog's loadBookmark; saveBookmark, deleteBookmark
     * and isNew all read its id.
     */
    public HistoryItem bookmark;
    /**
     * Folder name set by the edit page just before it opens the picker; FolderPickerFragment reads
     * it to keep that name in the list and preselect it.
     */
    public String folder;

    /**
     * The edit page's measured height, used by FolderPickerFragment as its root view height; it is
     * 0 until reported.
     */
    public int height;

    public int position;

    public void selectTab(int tab) {
        tabSelection.setValue(tab);
    }

    public void setSearchQuery(String query) {
        searchQuery.setValue(query);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Stamps the request with the edited bookmark's id and the stored position; id -1 makes the
     * dialog insert rather than update.
     */
    public void saveBookmark(String url, String title, String folder, boolean isBookmark) {
        saveEvents.setValue(new SaveRequest(bookmark.getId(), url, title, folder, position, isBookmark));
    }

    public void setBookmarkAndPosition(HistoryItem bookmark, int position) {
        this.bookmark = bookmark;
        this.position = position;
    }

    public void deleteBookmark() { deleteEvents.setValue(bookmark.getId()); }

    public void setFolder(String folder) { this.folder = folder; }

    /**
     * Null is the cancel signal, and the dialog dismisses on it without saving.
     */
    public void cancelSave() { saveEvents.setValue(null); }

    public int getHeight() {
        return height;
    }

    public int getPosition() {
        return position;
    }

    public HistoryItem getBookmark() {
        return bookmark;
    }

    public String getFolder() { return folder; }

    /**
     * Id -1 marks an item that is not yet stored, as built by the dialog's loadBookmark.
     */
    public boolean isNew() {
        return bookmark.getId() == -1;
    }

    /**
     * Snapshot of one save in final fields, built on the main thread and read by the dialog's
     * performSave on the io scheduler.
     */
    public static class SaveRequest {

        public final int id;
        public final String title;
        public final String url;
        public final String folder;
        public final int position;
        public final boolean checked;

        public SaveRequest(int id, String url, String title, String folder, int position, boolean checked) {
            this.id = id;
            this.title = title;
            this.url = url;
            this.folder = folder;
            this.position = position;
            this.checked = checked;
        }

        public String getFolder() { return folder; }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public boolean isChecked() { return checked; }
    }
}
