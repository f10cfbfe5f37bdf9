/*
 * Holds the state shared by the pager dialog and its two pages: the scripts matching a URL, the
 * selected one, its enabled flag, the page index, a map of page lists and posted actions. setUrl
 * loads the matching entries from the script repository, parsePages turns a JSON string into the
 * page map off the main thread, and toggleChecked both publishes and persists a flag change. The
 * pages read and write these LiveData fields while WebPagerFragment reacts to the index and action
 * streams; each mutable field is paired with a read-only LiveData view of it.
 */
package app.pages;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.script.ScriptManager2;
import app.script.model.ScriptMeta;
import d.h.g.list.DialogBuilder.ActionItem;

import app.ui.SingleLiveEvent;
import app.di.AppAccessors;
import app.view.rx.RxAdapters;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;

import timber.log.Timber;

import mark.via.common.rx.AutoDisposeViewModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import autodispose2.AutoDispose;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class PagerViewModel extends AutoDisposeViewModel {

    public final MutableLiveData<Integer> selectedIndexLive = new MutableLiveData<>();
    public LiveData<Integer> selectedIndexData = selectedIndexLive;

    public final MutableLiveData<List<ScriptMeta>> entriesLive = new MutableLiveData<>();
    public LiveData<List<ScriptMeta>> entries = entriesLive;
    public final MutableLiveData<ScriptMeta> currentEntryLive = new MutableLiveData<>();
    public LiveData<ScriptMeta> currentEntryData = currentEntryLive;
    public final SingleLiveEvent<ActionItem> actionLive = new SingleLiveEvent<>();
    public LiveData<ActionItem> actionData = actionLive;
    public final MutableLiveData<Boolean> checkedLive = new MutableLiveData<>();
    public LiveData<Boolean> checkedData = checkedLive;
    public final MutableLiveData<Map<String, List<String>>> pageMapLive = new MutableLiveData<>();
    /**
     * Last URL passed to setUrl; null until then.
     */
    public String currentUrl = null;

    public final ScriptManager2 repository;

    public PagerViewModel() {
        this.repository = AppAccessors.getStorageAccess().getStorage();
    }

    private List<ScriptMeta> loadEntries(String url) {
        // A null result from findMetas is replaced by an empty list, so showEntries always
        // receives a list.
        List<ScriptMeta> list = repository.findMetas(url);
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    private void publishPageMap(HashMap<String, List<String>> map) {
        pageMapLive.setValue(map);
    }

    public void setSelectedIndex(int index) {
        selectedIndexLive.setValue(index);
    }

    public void parsePages(String data) {
        // Parsing runs on the io scheduler and the map is set on the main thread. The input is a
        // JSON object whose keys map to arrays of strings: for example {"k":["b","a"],"m":[]}
        // becomes {"k":["a","b"]}, with the empty array dropped and each list sorted.
        Single.fromCallable(() -> {
            final HashMap<String, List<String>> map = new HashMap<>();
            JSONObject json = new JSONObject(data);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String hostname = it.next();
                List<String> pages = new ArrayList<>();
                // getJSONArray throws when a value is not an array; any exception ends the Single
                // with an error that Timber::w logs, and the previous map stays in place.
                JSONArray ar = json.getJSONArray(hostname);
                for (int i = 0, len = ar.length(); i < len; i++) {
                    pages.add(ar.getString(i));
                }
                if (pages.isEmpty()) {
                    continue;
                }
                Collections.sort(pages);
                map.put(hostname, pages);
            }
            return map;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxAdapters.fromObservable(this))
                .subscribe(this::publishPageMap, Timber::w);
    }

    public void setUrl(String url) {
        currentUrl = url;
        fetchEntries(url);
    }

    public void toggleChecked() {
        ScriptMeta entry = currentEntryData.getValue();
        if (entry == null) {
            return;
        }
        // Flips the flag on the current entry object itself, publishes the new value to
        // checkedLive observers, then stores it in the repository by id.
        entry.setEnabled(!entry.isEnabled());
        checkedLive.setValue(entry.isEnabled());
        repository.setEnabled(entry.getId(), entry.isEnabled());
    }

    public LiveData<Map<String, List<String>>> getPageMapLive() {
        return pageMapLive;
    }

    public int getCurrentEntryId() {
        // 0 stands for no selected entry.
        return currentEntryData.getValue() == null ? 0 : currentEntryData.getValue().getId();
    }

    public String getCurrentContent() {
        // Returns whatever getScriptIdById yields for the current entry id; WebPagerFragment
        // passes it on to its listener as the content.
        return repository.getScriptIdById(getCurrentEntryId());
    }

    /**
     * The page map is looked up by the entry's script id, not by hostname; the result is null if
     * either value is missing.
     */
    public List<String> getCurrentPages() {
        String scriptId = repository.getScriptIdById(getCurrentEntryId());
        if (scriptId == null) {
            return null;
        }
        Map<String, List<String>> map = pageMapLive.getValue();
        if (map == null) {
            return null;
        }
        return map.get(scriptId);
    }

    public ScriptMeta getCurrentEntry() {
        return currentEntryData.getValue();
    }

    public String getUrl() {
        return currentUrl;
    }

    public void fetchEntries(String url) {
        // No scheduler is set, so loadEntries and entriesLive.setValue run on the thread that
        // calls fetchEntries, which is the main thread when it comes from onViewCreated.
        Single.fromCallable(() -> loadEntries(url))
                .to(AutoDispose.autoDisposable(this))
                .subscribe(entriesLive::setValue, Timber::e);
    }

    public void postAction(ActionItem action) {
        actionLive.setValue(action);
    }

    public void selectEntry(ScriptMeta entry) {
        currentEntryLive.setValue(entry);
    }
}
