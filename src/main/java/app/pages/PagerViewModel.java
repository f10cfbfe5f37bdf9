package app.pages;

import androidx.lifecycle.LiveData;

import b.i.n;

import app.script.ScriptManager2;
import app.script.model.ScriptMeta;
import d.h.g.list.DialogBuilder.ActionItem;

import app.ui.SingleLiveEvent;
import app.video.AppServices;
import app.view.rx.RxAdapters;

import f.a.a.a.d.b_2;
import f.a.a.b.p;

import l.a.a_2;

import mark.via.common.rx.AutoDisposeViewModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shared state for the pager dialog and both pages; each mutable holder is paired with a read-only
 * LiveData view.
 */
public class PagerViewModel extends AutoDisposeViewModel {

    public final n<Integer> selectedIndexLive = new n<>();
    public LiveData<Integer> selectedIndexData = selectedIndexLive;

    public final n<List<ScriptMeta>> entriesLive = new n<>();
    public LiveData<List<ScriptMeta>> entries = entriesLive;
    public final n<ScriptMeta> currentEntryLive = new n<>();
    public LiveData<ScriptMeta> currentEntryData = currentEntryLive;
    /**
     * A single event, so an action is handled once and not replayed when an observer attaches
     * again.
     */
    public final SingleLiveEvent<ActionItem> actionLive = new SingleLiveEvent<>();
    public LiveData<ActionItem> actionData = actionLive;
    public final n<Boolean> checkedLive = new n<>();
    public LiveData<Boolean> checkedData = checkedLive;
    public final n<Map<String, List<String>>> pageMapLive = new n<>();
    /**
     * Stays null until setUrl is called.
     */
    public String currentUrl = null;

    public final ScriptManager2 repository;

    public PagerViewModel() {
        this.repository = AppServices.getStore().getScriptManager();
    }

    /**
     * Never returns null, so observers of entries can call isEmpty without a check.
     */
    private List<ScriptMeta> loadEntries(String url) {
        List<ScriptMeta> list = repository.findMetas(url);
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    private void publishPageMap(HashMap<String, List<String>> map) {
        pageMapLive.m(map);
    }

    public void setSelectedIndex(int index) {
        selectedIndexLive.m(index);
    }

    /**
     * Expects a JSON object mapping hostname to an array of page strings, such as
     * {"a.com":["/z","/b"]}, which gives a.com -> ["/b","/z"]. Hosts with empty arrays are left
     * out, and the page lists are sorted. Parsing runs off the main thread, and malformed JSON
     * goes to the error handler, so the old map stays.
     */
    public void parsePages(String data) {
        p.f(() -> {
            final HashMap<String, List<String>> map = new HashMap<>();
            JSONObject json = new JSONObject(data);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String hostname = it.next();
                List<String> pages = new ArrayList<>();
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
                .k(f.a.a.i.a_2.b())
                .i(b_2.b())
                .l(RxAdapters.fromObservable(this))
                .a(this::publishPageMap, a_2::h);
    }

    public void setUrl(String url) {
        currentUrl = url;
        // Setting the url always starts a fresh load of the entries for it.
        fetchEntries(url);
    }

    /**
     * The cached entry is changed in place and also saved to the repository; checkedLive tells
     * both pages to update their rows.
     */
    public void toggleChecked() {
        ScriptMeta entry = currentEntryData.e();
        if (entry == null) {
            return;
        }
        entry.setEnabled(!entry.isEnabled());
        checkedLive.m(entry.isEnabled());
        repository.setEnabled(entry.getId(), entry.isEnabled());
    }

    public LiveData<Map<String, List<String>>> getPageMapLive() {
        return pageMapLive;
    }

    /**
     * Returns 0 when no entry is selected, which callers pass on as an id.
     */
    public int getCurrentEntryId() {
        return currentEntryData.e() == null ? 0 : currentEntryData.e().getId();
    }

    public String getCurrentContent() {
        return repository.getContentById(getCurrentEntryId());
    }

    /**
     * The page map is looked up by the entry's content string, not by hostname; the result is null
     * if either value is missing.
     */
    public List<String> getCurrentPages() {
        String content = repository.getContentById(getCurrentEntryId());
        if (content == null) {
            return null;
        }
        Map<String, List<String>> map = pageMapLive.e();
        if (map == null) {
            return null;
        }
        return map.get(content);
    }

    public ScriptMeta getCurrentEntry() {
        return currentEntryData.e();
    }

    public String getUrl() {
        return currentUrl;
    }

    public void fetchEntries(String url) {
        p.f(() -> loadEntries(url))
                .l(c.b_2.a(this))
                .a(entriesLive::m, a_2::d);
    }

    public void postAction(ActionItem action) {
        actionLive.m(action);
    }

    public void selectEntry(ScriptMeta entry) {
        currentEntryLive.m(entry);
    }
}
