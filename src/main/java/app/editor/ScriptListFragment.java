/*
 * Lists installed userscripts in a RecyclerView and lets the user add, install, update, edit,
 * enable and delete them. Script text arrives from the editor screen, from a URL, or from a picked
 * file. The URL and file paths both go through resolveScript, which pairs the parsed record with
 * any installed meta, then through showInstallConfirmDialog and installScript, which stores it
 * through ScriptManager2 and calls onScriptSaved to patch the list. The scripts field is the
 * in-memory model: changes to it are shown by rebuilding the adapter items with buildListItems and
 * applying them through refreshList's DiffUtil pass. Loading, fetching, parsing and installing run
 * on the io scheduler, and their results are handled on the main thread.
 */
package app.editor;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.util.Pair;

import com.valmeno.support.widget.TitleBar;

import app.di.AppAccessors;
import app.settings2.SettingsStore2;
import app.ui.fragment.ListFragment;
import app.view.rx.RxAdapters;
import app.util.AsyncTasks;
import app.util.LinkUtils;
import app.util.TitleBarUtils;
import app.util.UriFileUtils;
import app.ui.listitem.CheckableDiffCallback;
import app.ui.listitem.CheckableItemBinder;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.Single;

import app.web.url.UrlUtils;
import app.adapter.MultiTypeAdapter;
import d.h.g.contract.Optional;
import d.h.g.list.DialogBuilder;
import app.list.item.DetailItem;
import app.list.item.DetailItemDelegate;
import app.list.item.ItemActionListener;
import app.list.item.ItemBinder;
import app.list.item.SeparatorDelegate;
import app.list.item.SeparatorItem;
import app.ui.util.FragmentNav;
import app.ui.util.IoUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ToastUtils;
import app.userscript.util.NetworkUtils;
import app.script.ScriptManager2;
import app.script.model.ScriptMeta;
import app.script.model.ScriptRecord;

import mark.viaa.gp.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

public class ScriptListFragment extends ListFragment {
    /**
     * Obtained in onCreate; every storage read and write on this screen goes through it, some from
     * io threads and some from the main thread.
     */
    public ScriptManager2 scriptRepository;
    public SettingsStore2 settings;
    /**
     * Holds the scripts in display order: new ones are inserted at index 0 and saved ones are
     * replaced in place. indexOfScript searches it by id. It is recreated empty in onViewCreated,
     * and the adapter's items are always rebuilt from it.
     */
    public List<ScriptMeta> scripts;
    public MultiTypeAdapter adapter;

    /**
     * Registered as a field initializer because AndroidX only accepts registerForActivityResult
     * while the fragment is being created; registering it later from a click handler would throw.
     */
    public final ActivityResultLauncher<String[]> openDocumentLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), this::onDocumentPicked);
    /**
     * Fallback picker, used by pickScriptFile when OpenDocument cannot be launched.
     */
    public final ActivityResultLauncher<String> getContentLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), this::onContentPicked);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scriptRepository = AppAccessors.getStorageAccess().getStorage();
        settings = AppAccessors.getAppSettingsAccess();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        scripts = new ArrayList<>();
        // Starts with no items, so the first refreshList diffs against an empty list and reports
        // every row as an insert.
        adapter = new MultiTypeAdapter(Collections.emptyList());

        ItemBinder updateIntervalItemBinder = new DetailItemDelegate();
        // The update-interval header row opens the interval chooser when its action fires.
        updateIntervalItemBinder.setActionListener((ItemActionListener<DetailItem>) (v, pos, item) ->
                onUpdateIntervalClicked(v, pos, item));
        adapter.register(DetailItem.class, updateIntervalItemBinder);
        SeparatorDelegate separatorItemBinder = new SeparatorDelegate();
        adapter.register(SeparatorItem.class, separatorItemBinder);
        CheckableItemBinder checkableItemBinder = new CheckableItemBinder();
        checkableItemBinder.setListener((v, pos, isChecked, item) ->
                onScriptEnabledChanged(v, pos, isChecked, item));
        checkableItemBinder.setClickListener((v, pos, item) ->
                onScriptItemClicked(v, pos, item));
        checkableItemBinder.setLongClickListener((v, pos, item) ->
                onScriptItemLongClicked(v, pos, item));
        // Each item class that buildListItems produces needs a binder registered here; the items
        // list may contain only DetailItem, SeparatorItem and ScriptMeta.
        adapter.register(ScriptMeta.class, checkableItemBinder);

        recyclerView.setAdapter(adapter);

        // Called after setAdapter so that onScriptsLoaded has an adapter to diff against.
        loadScripts();
        // Opened to install a script from a page's address.
        if (getArguments() != null && getArguments().getString("url") != null) {
            importScriptFromUrl(getArguments().getString("url"));
        }
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, getString(R.string.ob));
        titleBar.addMenuItem(TitleBar.MenuItem.fromResources(requireContext(),
                R.drawable.b7, R.string.b4),
                this::onAddButtonClicked);
    }

    private void onAddButtonClicked(View v) {
        showAddMenu(v);
    }

    public final void showAddMenu(View anchor) {
        // The order of these three entries must match the case numbers in onAddMenuSelected.
        DialogBuilder.with(requireContext())
                .setItems(new String[]{
                        getString(R.string.b4),
                        getString(R.string.iz),
                        getString(R.string.iy)
                }, this::onAddMenuSelected)
                .showAt(anchor);
    }

    private void onAddMenuSelected(AdapterView<?> parent, View v, int position, long id) {
        switch (position) {
            case 0:
                // An id of -1 asks the editor for a new, empty script.
                openEditor(-1);
                break;
            case 1:
                showUrlInputDialog();
                break;
            case 2:
                pickScriptFile();
                break;
        }
    }

    public final void pickScriptFile() {
        boolean success = false;
        // OpenDocument needs API 19 or later. Older devices, or devices with no app that handles
        // it, fall through to GetContent, which is limited to plain text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                openDocumentLauncher.launch(new String[]{"text/plain", "application/javascript"});
                success = true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (!success) {
            try {
                getContentLauncher.launch("text/plain");
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void onDocumentPicked(Uri uri) {
        // ActivityResult pickers deliver null when the user cancels, so nothing is imported.
        if (uri == null) return;
        // A null stream makes readScriptStream complete empty, so no dialog appears.
        importScriptStream(UriFileUtils.openInputStream2(requireContext(), uri));
    }

    private void onContentPicked(Uri uri) {
        if (uri == null) return;
        importScriptStream(UriFileUtils.openInputStream2(requireContext(), uri));
    }

    public final void showUrlInputDialog() {
        DialogBuilder.with(requireContext())
                .setTitle(R.string.iz)
                .addEditText("", getString(R.string.ib), 1)
                .setPositiveButton(android.R.string.ok, this::onUrlInputConfirmed)
                .show();
    }

    private void onUrlInputConfirmed(View dialog, DialogBuilder.ActionDialogCallback callback) {
        if (callback.inputs == null || callback.inputs.length < 1) return;
        // Only the first input field is read, and it is trimmed before the URL check.
        String url = callback.inputs[0].trim();
        if (!UrlUtils.isValidUrl(url)) {
            ToastUtils.showToast(requireContext(), R.string.td);
            return;
        }
        importScriptFromUrl(url);
    }

    public final void openEditor(int id) {
        // The result listener is registered before navigating, so the editor's result under
        // "script_result_v2" reaches onEditorResult. That method unregisters it after a single
        // delivery.
        getParentFragmentManager().setFragmentResultListener("script_result_v2", this,
                (requestKey, result) -> onEditorResult(requestKey, result));
        FragmentNav.navigate(this, ScriptEditFragment.class, ScriptEditFragment.newIdArguments(id));
    }

    public final void importScriptStream(InputStream stream) {
        ToastUtils.showToast(requireContext(), getString(R.string.sh));
        // File path: read the text with the header check, resolve the record against installed
        // scripts by name with no download URL, then ask for confirmation.
        readScriptStream(stream)
                .flatMap(content -> fetchScriptByUrl(content))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxAdapters.fromFlowable(getViewLifecycleOwner()))
                .subscribe(this::onScriptLoadedFromStream, Timber::w);
    }

    public final void importScriptFromUrl(String url) {
        // An id of 0 makes resolveScript look up an installed script by the record's name, so
        // importing a name that is already installed is offered as an update of that script.
        updateScriptFromUrl(url, 0);
    }

    public final void updateScriptFromUrl(String url, int scriptId) {
        ToastUtils.showToast(requireContext(), getString(R.string.sh));
        // The url is also passed to resolveScript as the record's download URL. A positive
        // scriptId compares the fetched text against that exact script rather than against a name
        // match.
        fetchScriptText(url)
                .flatMap(content -> fetchScriptForUpdate(url, scriptId, content))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxAdapters.fromFlowable(getViewLifecycleOwner()))
                .subscribe(this::onScriptLoadedFromUrl, Timber::w);
    }

    public final Maybe<String> fetchScriptText(String url) {
        // If the fetch returns null, Maybe.fromCallable completes empty and the chain stops
        // without a dialog; thrown errors are logged by Timber::w.
        return Maybe.fromCallable(() -> NetworkUtils.fetchText(url));
    }

    private MaybeSource<Pair<ScriptRecord, ScriptMeta>> fetchScriptByUrl(String content) {
        return resolveScriptAsync(content, null, 0);
    }

    private MaybeSource<Pair<ScriptRecord, ScriptMeta>> fetchScriptForUpdate(
            String url, int scriptId, String content) {
        return resolveScriptAsync(content, url, scriptId);
    }

    private void onScriptLoadedFromStream(Pair<ScriptRecord, ScriptMeta> result) {
        showInstallConfirmDialog(result.first, result.second);
    }

    private void onScriptLoadedFromUrl(Pair<ScriptRecord, ScriptMeta> result) {
        showInstallConfirmDialog(result.first, result.second);
    }

    public final Maybe<String> readScriptStream(InputStream stream) {
        return Maybe.fromCallable(() -> {
            // Returning null here also completes the Maybe empty, which ends the import silently.
            if (stream == null) return null;
            StringBuilder builder = new StringBuilder();
            boolean hasSeparator = false;
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                int count = 0;
                String line;
                while ((line = reader.readLine()) != null) {
                    count++;
                    // Give up when no userscript header shows up within the first 32 lines
                    if (!hasSeparator) {
                        if (line.startsWith("// ==UserScript==")) {
                            hasSeparator = true;
                        }
                        if (!hasSeparator && count > 32) {
                            break;
                        }
                    }
                    builder.append(line).append("\n");
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(stream);
            }
            // Without a header the result is an empty string, not an empty Maybe, so the chain
            // still goes on to resolveScript with "".
            return (hasSeparator) ? builder.toString() : "";
        });
    }

    public final void installScript(ScriptRecord script, int scriptId) {
        // The name is read up front so both outcome toasts can show it.
        String name = script.getMeta().getName();
        // Storage writes run on io. The dependency import, the save and the meta reload all happen
        // inside checkDependencies before the main thread sees the result.
        Single.fromCallable(() -> checkDependencies(script, scriptId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxAdapters.fromFlowable(getViewLifecycleOwner()))
                .subscribe(result -> onDependencyChecked(name, result), Timber::e);
    }

    /**
     * Returns empty if the bundle import fails. Otherwise, a positive scriptId saves over that
     * script and reloads its meta only if the save succeeds. Without an id, the value from
     * addScript is used as the id to load, and zero or less yields empty.
     */
    private Optional checkDependencies(ScriptRecord script, int scriptId) {
        boolean success = scriptRepository.importScript(script.getContent());
        Timber.d("download dependencies: %s", success);
        ScriptMeta result = null;
        if (!success) return Optional.ofNullable(result);
        int count = 0;
        if (scriptId > 0) {
            if (scriptRepository.saveScript(scriptId, script)) count = scriptId;
        } else {
            count = scriptRepository.addScript(script);
        }
        if (count > 0) {
            result = scriptRepository.getMeta(count);
        }
        return Optional.ofNullable(result);
    }

    private void onDependencyChecked(String name, Optional result) {
        // A present result carries the saved meta; its id drives onScriptSaved to insert or
        // replace the row.
        if (result.isPresent()) {
            ToastUtils.showToast(requireContext(), getString(R.string.se, name));
            onScriptSaved(((ScriptMeta) result.get()).getId());
        } else {
            ToastUtils.showToast(requireContext(), getString(R.string.sd, name));
        }
    }

    public final void showInstallConfirmDialog(ScriptRecord record, ScriptMeta currentMeta) {
        // A null record is what resolveScript returns when ScriptRecord.create fails, including
        // for the empty text from a file without a header.
        if (record == null) {
            ToastUtils.showToast(requireContext(), R.string.ni);
            return;
        }
        String oldVer = currentMeta == null ? null : currentMeta.getVersion();
        String newVer = record.getMeta().getVersion();
        // A missing version in the new header falls back to the installed version, or to "0.1".
        // For example, installed "1.0" and no new version gives newVer "1.0", which is treated as
        // the same version.
        if (newVer == null) {
            newVer = oldVer != null ? oldVer : "0.1";
        }
        DialogBuilder builder = DialogBuilder.with(requireContext());
        String message;
        if (currentMeta == null) {
            builder.setTitle(getString(R.string.rv));
            message = getString(R.string.kd, record.getMeta().getName(), newVer);
        } else {
            // This is plain string equality: "1.0" against "1.2" counts as an update, and so does
            // "1.0" against "1.00". The message then shows the old version, or "0.1" if none was
            // stored.
            boolean needUpdate = !newVer.equals(oldVer);
            builder.setTitle(getString(needUpdate ? R.string.s6 : R.string.rz));
            if (needUpdate) {
                message = getString(R.string.kq, record.getMeta().getName(),
                        oldVer != null ? oldVer : "0.1", newVer);
            } else {
                message = getString(R.string.kk, record.getMeta().getName(), newVer);
            }
        }
        builder.setMessage(message);
        // Decides whether installScript overwrites currentMeta's id or adds a new script with id
        // 0.
        boolean isUpdating = currentMeta != null;
        builder.setPositiveButton(android.R.string.ok,
                (dialog, callback) -> onReplaceConfirmed(record, isUpdating, currentMeta, dialog, callback));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    private void onReplaceConfirmed(ScriptRecord record, boolean isUpdating,
                                    ScriptMeta currentMeta, View dialog, DialogBuilder.ActionDialogCallback callback) {
        installScript(record, isUpdating ? currentMeta.getId() : 0);
    }

    public final void loadScripts() {
        // Bound with AutoDispose to the fragment's lifecycle, unlike the import chains, which use
        // the view lifecycle owner.
        Single.fromCallable(this::loadAllScripts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onScriptsLoaded, Timber::e);
    }

    private List<ScriptMeta> loadAllScripts() {
        return scriptRepository.getAllMetas();
    }

    private void onScriptsLoaded(List<ScriptMeta> list) {
        for (ScriptMeta meta : list) {
            // Runs on the main thread. The incomplete flag from isUpdatable later decides whether
            // a tap opens the editor or offers an update.
            boolean isIncomplete = scriptRepository.isUpdatable(meta.getId());
            meta.setIncomplete(isIncomplete);
        }
        // Clearing and refilling keeps the same list instance that indexOfScript and
        // buildListItems read.
        scripts.clear();
        scripts.addAll(list);
        List<Object> items = buildListItems();
        refreshList(items);
    }

    public final List<Object> buildListItems() {
        List<Object> items = new ArrayList<>();
        boolean hasUpdatable = false;
        for (ScriptMeta meta : scripts) {
            // Any non-null download URL, even an empty one, adds the interval header.
            if (meta.getDownloadUrl() != null) {
                hasUpdatable = true;
                break;
            }
        }
        if (hasUpdatable) {
            // The header and separator take positions 0 and 1, so a script's adapter position is
            // its index in scripts plus 2 whenever the header is shown.
            items.add(0, new DetailItem(1,
                    getString(R.string.t5),
                    ThemeUtils.getArrayItem(requireContext(), R.array.n, getUpdateIntervalIndex())));
            items.add(1, new SeparatorItem(getString(R.string.ob)));
        }
        items.addAll(scripts);
        return items;
    }

    public final void refreshList(List<Object> items) {
        // The diff must be computed from adapter.getItems() before setItems replaces them.
        // Dispatching afterwards makes the notifications describe data the adapter already holds.
        // For example, deleting one of three scripts yields a single remove.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(
                new CheckableDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        diff.dispatchUpdatesTo(adapter);
        // The empty state is judged on the full item list, header rows included.
        setShowingEmpty(items.isEmpty());
    }

    public final void onScriptSaved(int scriptId) {
        ScriptMeta meta = scriptRepository.getMeta(scriptId);
        // If the repository has no meta for this id, the list is left unchanged.
        if (meta == null) {
            return;
        }
        boolean isIncomplete = scriptRepository.isUpdatable(scriptId);
        meta.setIncomplete(isIncomplete);

        int pos = indexOfScript(scriptId);
        if (pos < 0) {
            // A script not yet listed goes to the top, and the view scrolls there so it is
            // visible.
            scripts.add(0, meta);
            refreshList(buildListItems());
            if (recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().scrollToPosition(0);
            }
        } else {
            scripts.set(pos, meta);
            refreshList(buildListItems());
        }
        // Runs touchScript off the main thread once the list is updated.
        AsyncTasks.execute(() -> touchScript(scriptId));
    }

    /**
     * A linear scan that returns the first index whose id matches, or -1 when none does.
     */
    public final int indexOfScript(int scriptId) {
        int count = scripts.size();
        for (int i = 0; i < count; i++) {
            ScriptMeta meta = scripts.get(i);
            if (meta.getId() == scriptId) {
                return i;
            }
        }
        return -1;
    }

    private void touchScript(int scriptId) {
        String script = scriptRepository.getScriptIdById(scriptId);
        scriptRepository.isNameTaken(script);
    }

    private void onEditorResult(String requestKey, Bundle result) {
        if (result != null && result.containsKey("id")) {
            int id = result.getInt("id");
            onScriptSaved(id);
        }
        // The listener is cleared after every result, so each openEditor call registers it again.
        // A result without "id" changes nothing.
        getParentFragmentManager().clearFragmentResultListener("script_result_v2");
    }

    private void onScriptItemClicked(View v, int pos, ScriptMeta item) {
        // Incomplete scripts offer an update from their download URL instead of opening the
        // editor.
        if (item.isIncomplete()) {
            DialogBuilder.with(requireContext())
                    .setTitle(item.getName())
                    .setMessage(getString(R.string.my))
                    .setPositiveButton(android.R.string.ok,
                            (dialog, callback) -> onUpdateConfirmed(item, dialog, callback))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return;
        }
        openEditor(item.getId());
    }

    private void onUpdateConfirmed(ScriptMeta item, View dialog, DialogBuilder.ActionDialogCallback callback) {
        updateScriptFromUrl(item.getDownloadUrl(), item.getId());
    }

    private boolean onScriptItemLongClicked(View v, int pos, ScriptMeta item) {
        DialogBuilder builder = DialogBuilder.with(v.getContext());
        List<DialogBuilder.ActionItem> actionList = new ArrayList<>();
        actionList.add(new DialogBuilder.ActionItem(1, getString(R.string.y)));
        // Entries 2 and 3 appear only when their URL is non-empty, so the menu has three to five
        // rows. The handler checks the id argument against these numbers rather than the row
        // position.
        if (item.getDownloadUrl() != null && !item.getDownloadUrl().isEmpty()) {
            actionList.add(new DialogBuilder.ActionItem(2, getString(R.string.t2)));
        }
        if (item.getHomepageUrl() != null && !item.getHomepageUrl().isEmpty()) {
            actionList.add(new DialogBuilder.ActionItem(3, getString(R.string.ie)));
        }
        actionList.add(new DialogBuilder.ActionItem(4, getString(R.string.o)));
        actionList.add(new DialogBuilder.ActionItem(5, getString(R.string.t)));
        // pos is the adapter position from the long press and is only passed on to confirmDelete.
        builder.setItems(actionList, (parent, view, position, id) ->
                onScriptMenuItemSelected(item, pos, parent, view, position, id));
        builder.showAt(v);
        return true;
    }

    private void onScriptMenuItemSelected(ScriptMeta item, int pos,
                                          AdapterView<?> parent, View view, int position, long id) {
        // Id 4 copies the download URL, not the homepage.
        if (id == 1L) openEditor(item.getId());
        else if (id == 2L) onUpdateClicked(item);
        else if (id == 3L) openScriptLink(item);
        else if (id == 4L) ToastUtils.copyText(requireContext(), item.getDownloadUrl(), R.string.sa);
        else if (id == 5L) confirmDelete(pos, item);
    }

    public final void openScriptLink(ScriptMeta item) {
        String link = item.getHomepageUrl();
        if (link != null && !link.isEmpty()) {
            LinkUtils.openUrl(requireContext(), link);
        }
    }

    public final Maybe<Pair<ScriptRecord, ScriptMeta>> resolveScriptAsync(
            String content, String downloadUrl, int scriptId) {
        // resolveScript returns a Pair, never null, so this emits one value unless a repository
        // call throws.
        return Maybe.fromCallable(() -> resolveScript(content, downloadUrl, scriptId));
    }

    private Pair<ScriptRecord, ScriptMeta> resolveScript(
            String content, String downloadUrl, int scriptId) {
        ScriptRecord record = ScriptRecord.create(content, downloadUrl);
        if (record == null) {
            return new Pair<>(null, null);
        }
        ScriptMeta currentMeta = null;
        // Updates look up the script by its id; fresh imports look it up by the name in the new
        // header, and a null result means a new install.
        if (scriptId > 0) {
            currentMeta = scriptRepository.getMeta(scriptId);
        } else {
            String name = record.getName();
            currentMeta = scriptRepository.getMetaByName(name);
        }
        return new Pair<>(record, currentMeta);
    }

    public final void onUpdateClicked(ScriptMeta item) {
        String downloadUrl = item.getDownloadUrl();
        // This guard also covers callers other than the long-press menu, which already hides the
        // entry when the URL is empty.
        if (downloadUrl == null || downloadUrl.isEmpty()) {
            return;
        }
        updateScriptFromUrl(downloadUrl, item.getId());
    }

    private void onUpdateIntervalClicked(View v, int pos, DetailItem item) {
        showUpdateIntervalDialog(item, pos);
    }

    public final void showUpdateIntervalDialog(DetailItem item, int pos) {
        DialogBuilder.with(requireContext())
                .setTitle(R.string.t5)
                .setSingleChoiceItems(R.array.n, getUpdateIntervalIndex(),
                        (parent, view, position, id) ->
                                onUpdateIntervalSelected(item, pos, parent, view, position, id))
                .show();
    }

    private void onUpdateIntervalSelected(DetailItem item, int pos,
                                          AdapterView<?> parent, View view, int position, long id) {
        // Choices are intervals in days, stored in milliseconds
        long duration = 24 * 60 * 60 * 1000 * (new int[]{0, 1, 3, 7, 15})[position];
        settings.setInterval("scripts", duration);
        // The subtitle is recomputed from the stored value, so it shows what was actually saved;
        // notifyItemChanged redraws only that row.
        item.setSubtitle(ThemeUtils.getArrayItem(requireContext(), R.array.n, getUpdateIntervalIndex()));
        adapter.notifyItemChanged(pos);
    }

    /**
     * Picks the largest day count that does not exceed the stored milliseconds. A stored 4 days
     * (345,600,000) gives index 2, anything over 15 days gives 4, and a negative value stays at 0.
     * The array must match the one in onUpdateIntervalSelected.
     */
    public final int getUpdateIntervalIndex() {
        long lastTime = settings.getInterval("scripts");
        int[] days = new int[]{0, 1, 3, 7, 15};
        int index = 0;
        for (int i = 0; i < days.length; i++) {
            if (lastTime >= 24 * 60 * 60 * 1000 * days[i]) {
                index = i;
            }
        }
        return index;
    }

    public final void confirmDelete(int pos, ScriptMeta item) {
        DialogBuilder.with(requireContext())
                .setTitle(R.string.t)
                .setMessage(getString(R.string.ej, item.getName()))
                .setPositiveButton(android.R.string.ok,
                        (dialog, callback) -> onDeleteConfirmed(item, dialog, callback))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void onDeleteConfirmed(ScriptMeta item, View dialog, DialogBuilder.ActionDialogCallback callback) {
        int id = item.getId();
        scriptRepository.deleteScript(id);
        // The script is looked up again by id because the long-press position counts the two
        // header rows and may be stale after earlier list changes.
        int pos = indexOfScript(id);
        if (pos >= 0) {
            scripts.remove(pos);
            refreshList(buildListItems());
        }
    }

    private void onScriptEnabledChanged(View v, int pos, boolean isChecked, ScriptMeta item) {
        // The model object and storage are both updated. The row is not re-bound here, and the
        // list is not rebuilt.
        item.setEnabled(isChecked);
        scriptRepository.setEnabled(item.getId(), isChecked);
    }
}
