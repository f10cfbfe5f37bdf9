/*
 * Shows the cloud sync account screen as a list of rows and handles its actions: log in or out,
 * download, upload, delete the account and pick a sync server. Which rows appear depends only on
 * the stored login flag, and refreshItems rebuilds them after every state change. The fields are
 * filled in order: onAttach passes the fragment to injectSettings, onCreateView builds
 * recyclerView, and onViewCreated needs both before its first refreshItems. Login and download go
 * out as GET requests through PageFetcher with result callbacks, while upload and delete are
 * POSTed through FormSubmitter. Every URL comes from endpoints, which is reloaded whenever the
 * server changes.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings2.SettingsStore2;
import app.backup.module.BackupModules;
import app.data.links.LegalLinks;
import app.di.AppAccessors;
import h.a.r.config.EventTracker;
import app.util.AsyncTasks;
import app.util.FormSubmitter;
import app.util.PageFetcher;
import app.util.StringCodec;
import app.filter.FilterEngine;
import app.builder.ViewAnchor;
import d.h.g.list.DialogBuilder;
import app.list.item.ItemAdapter;
import app.list.item.MenuItem;
import d.h.g.s.overscroll.StretchEdgeEffectFactory;
import app.ui.util.ThemeUtils;
import app.ui.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mark.viaa.gp.R;

public class SyncFragment extends Fragment implements ItemAdapter.ItemClickListener {
    /**
     * Handed to BackupModules both when building the upload map and when importing a download.
     */
    public FilterEngine dataSource;
    /**
     * Read from onViewCreated onward, so it must already be set by then; onAttach passing this
     * fragment to injectSettings is the only step here that could fill it.
     */
    public SettingsStore2 accountStore;
    public RecyclerView recyclerView;
    public List<MenuItem> items;
    public ItemAdapter adapter;
    /**
     * Cached from accountStore in onViewCreated and again after a server change, so the login,
     * download and sync URLs follow the selected server.
     */
    public LegalLinks endpoints;

    public SyncFragment() {
    }

    private void showSyncHint() {
        ToastUtils.showMessageDialog(requireActivity(),
                getResources().getString(R.string.ec),
                getResources().getString(R.string.ef));
    }

    /**
     * Only clears the local flag and sends nothing to the server; refreshItems then swaps the
     * logged-in rows (ids 2, 4, 5, 6) for the single login row (id 1).
     */
    private void onLogoutConfirmed(View view, DialogBuilder.ActionDialogCallback callback) {
        accountStore.setLoggedIn(false);
        refreshItems();
    }

    /**
     * inputs[0] is the one edit text added by the id 6 dialog. The typed password is hashed and
     * compared with the hash loginAccount stored. The local logout happens right after the delete
     * request is sent, without waiting for a reply.
     */
    private void onDeleteConfirmed(View view, DialogBuilder.ActionDialogCallback callback) {
        String password = callback.inputs[0];
        if (password.isEmpty()) {
            ToastUtils.showToast(requireContext(), R.string.gf);
            return;
        }

        boolean match = StringCodec.md5(password).equals(accountStore.getPassword());
        if (!match) {
            ToastUtils.showToast(requireContext(), R.string.tx);
            return;
        }

        deleteRemote();
        accountStore.setLoggedIn(false);
        refreshItems();
    }

    /**
     * oldValue is the server captured when the dialog opened, so picking the current entry again
     * changes nothing. Any other choice logs out, stores the new index and reloads endpoints
     * before the list is rebuilt.
     */
    private void onSortChanged(int oldValue, AdapterView<?> p1, android.view.View p2, int newValue, long p4) {
        if (oldValue == newValue) {
            return;
        }

        accountStore.setLoggedIn(false);
        accountStore.setSyncServer(newValue);
        endpoints = accountStore.getEndpoints();
        refreshItems();
    }

    /**
     * The query is appended straight after getDownloadUrl with no separator, so that URL must
     * already end where parameters can start. Only the username is URL-encoded; psw is the stored
     * hash sent as it is.
     */
    private void onDownloadConfirmed(View view, DialogBuilder.ActionDialogCallback callback) {
        String url = endpoints.getDownloadUrl() +
                "name=" + StringCodec.encodeUrl(accountStore.getUsername()) +
                "&psw=" + accountStore.getPassword();
        PageFetcher loader = new PageFetcher(requireContext());
        loader.setCallback(this::handleDownloadResult);
        loader.loadPage(url);
    }

    /**
     * Reached only from the large-bookmark confirmation, by which point the map's bookmark entry
     * is already null, so the upload goes without bookmark data.
     */
    private void onLargeBookmarkConfirmed(Map dataMap, View view, DialogBuilder.ActionDialogCallback callback) {
        postRequest(dataMap);
    }

    /**
     * Builds the export map and adds the credentials. A bookmark string of up to 48000 characters
     * is posted at once; at 50000 characters, for example, it is nulled and the map is posted only
     * from the confirm callback.
     */
    private void confirmUpload(View view, DialogBuilder.ActionDialogCallback callback) {
        Map<String, String> dataMap = BackupModules.buildExportMap(
                accountStore,
                AppAccessors.getRepositoryAccess(),
                AppAccessors.getFragmentAccess(),
                dataSource,
                AppAccessors.getStorageAccess().getStorage(),
                true);
        dataMap.put("name", StringCodec.encodeUrl(accountStore.getUsername()));
        dataMap.put("psw", accountStore.getPassword());
        if (!dataMap.containsKey("bookmark")) {
            postRequest(dataMap);
            return;
        }

        String bookmark = dataMap.get("bookmark");
        if (bookmark.length() <= 48000) {
            postRequest(dataMap);
            return;
        }

        dataMap.put("bookmark", null);
        ToastUtils.showConfirmDialog(
                requireContext(), R.string.tj, R.string.cj,
                (view2, callback2) -> onLargeBookmarkConfirmed(dataMap, view2, callback2));
    }

    private void showSyncFailed() {
        ToastUtils.showMessageDialog(
                requireActivity(),
                getResources().getString(R.string.f5),
                getResources().getString(R.string.ta));
    }

    public final void confirmUploadDialog() {
        ToastUtils.showConfirmDialog(
                requireContext(), R.string.tj, R.string.t_,
                this::confirmUpload);
    }

    /**
     * POSTs the map to the sync URL. Only a failure handler is set, so a successful upload gives
     * no feedback from this class.
     */
    public final void postRequest(Map<String, String> dataMap) {
        FormSubmitter postLoader = new FormSubmitter(requireContext());
        postLoader.setOnFailure(this::showSyncFailed);
        postLoader.submit(endpoints.getSyncUrl(), dataMap);
    }

    /**
     * Dispatches on the ids assigned in refreshItems: 1 and 2 go to login/logout, 3 picks the
     * server, 4 downloads, 5 uploads, 6 deletes.
     */
    @Override
    public void onItemClick(View view, int position, MenuItem item) {
        int id = item.getId();
        boolean syncClick = id == 2 | id == 1;
        if (syncClick) {
            onSyncClick();
            return;
        }

        if (id == 4) {
            EventTracker.getInstance().track("sync");
            confirmDownload();
            return;
        }

        if (id == 5) {
            EventTracker.getInstance().track("upload");
            confirmUploadDialog();
            return;
        }

        DialogBuilder dialog;
        if (id == 6) {
            EventTracker.getInstance().track("delete");
            // The neutral button runs onDeleteConfirmed with the typed password, and the cancel
            // button has no callback.
            dialog = DialogBuilder.with(requireContext())
                    .setMessage(R.string.ec)
                    .setTitle(R.string.ee)
                    .addEditText("", R.string.i9, 1)
                    .setNeutralButton(R.string.dh, this::onDeleteConfirmed)
                    .setPositiveButton(android.R.string.cancel, null);
            dialog.show();
            return;
        }

        // Any id not handled above, including an unknown one, does nothing.
        if (id != 3) {
            return;
        }

        // Captured once so the selection callback can tell whether the user actually changed the
        // server.
        int value = accountStore.getSyncServer();
        dialog = DialogBuilder.with(requireContext())
                .setMessage(R.string.dd)
                .setCheckBoxText(R.string.o0)
                .setSingleChoiceItems(
                        R.array.c,
                        value,
                        (adapterView, view2, positon, id1) ->
                                onSortChanged(value, adapterView, view2, positon, id1));
        dialog.show();
    }

    /**
     * Reloads endpoints and creates the list that the adapter shares with refreshItems. With the
     * item animator removed, full rebuilds redraw without change animations.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        endpoints = accountStore.getEndpoints();
        items = new ArrayList<>();
        adapter = new ItemAdapter(items);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        refreshItems();
    }

    /**
     * Reads the reply as a code: "0" logs in; "2" also logs in but shows a toast; "1" shows a
     * toast and logs out; any other reply, including an empty one, shows a different toast and
     * logs out.
     */
    public final void handleLoginResult(String result) {
        boolean success = result.equalsIgnoreCase("0");
        if (success) {
            accountStore.setLoggedIn(true);
        } else if (result.equalsIgnoreCase("1")) {
            ToastUtils.showToast(requireContext(), R.string.tx);
            accountStore.setLoggedIn(false);
        } else if (result.equalsIgnoreCase("2")) {
            ToastUtils.showToast(requireContext(), R.string.og);
            accountStore.setLoggedIn(true);
        } else {
            ToastUtils.showToast(requireContext(), R.string.de);
            accountStore.setLoggedIn(false);
        }

        refreshItems();
    }

    /**
     * Uses the same credentials as upload plus op=delete. A failure opens showSyncHint rather than
     * showSyncFailed.
     */
    public final void deleteRemote() {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("name", StringCodec.encodeUrl(accountStore.getUsername()));
        postMap.put("psw", accountStore.getPassword());
        postMap.put("op", "delete");
        FormSubmitter postLoader = new FormSubmitter(requireContext());
        postLoader.setOnFailure(this::showSyncHint);
        postLoader.submit(endpoints.getSyncUrl(), postMap);
    }

    /**
     * items is the same list passed to the ItemAdapter constructor, so it is cleared and refilled
     * in place before setItems. Logged in gives five rows (username, download, upload, delete,
     * server); logged out gives two (login, server). The server row's subtitle is the R.array.c
     * entry at the stored server index.
     */
    public final void refreshItems() {
        items.clear();
        boolean logged = accountStore.isLoggedIn();
        if (logged) {
            items.add(new MenuItem(2, accountStore.getUsername()));
            items.add(new MenuItem(4, getString(R.string.ti)));
            items.add(new MenuItem(5, getString(R.string.tj)));
            items.add(new MenuItem(6, getString(R.string.ec), getString(R.string.ed)));
        } else {
            items.add(new MenuItem(1, getString(R.string.tg)));
        }

        items.add(new MenuItem(3,
                getString(R.string.dd), ThemeUtils.getArrayItem(
                        requireContext(), R.array.c, accountStore.getSyncServer())));
        adapter.setItems(items);
    }

    /**
     * The attach listener on the child manager lets each CredentialsFragment get its listener
     * whenever it attaches, not only when onSyncClick shows it.
     */
    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        AppAccessors.getBrowserFromContext(ctx).injectSettings(this);
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.addFragmentOnAttachListener(this::onFragmentAdded);
    }

    /**
     * Empty username or password stops here with a toast. The username and hash are stored before
     * the server answers, so they stay stored even if handleLoginResult then clears the login
     * flag.
     */
    public final void loginAccount(String username, String password) {
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showToast(requireContext(), R.string.gg);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(requireContext(), R.string.gf);
            return;
        }

        // The password is kept as the md5 the server is sent, which deleting the account compares.
        accountStore.setUsername(username);
        accountStore.setPassword(StringCodec.md5(password));
        String urlBuffer = endpoints.getLoginUrl() +
                "name=" +
                StringCodec.encodeUrl(username) +
                "&psw=" +
                StringCodec.md5(password);
        PageFetcher loader = new PageFetcher(requireContext());
        loader.setShowDialog(true);
        loader.setCallback(this::handleLoginResult);
        loader.loadPage(urlBuffer);
    }

    /**
     * Rows 1 and 2 both land here, and the action depends on the stored flag rather than the row
     * id.
     */
    public final void onSyncClick() {
        if (accountStore.isLoggedIn()) {
            EventTracker.getInstance().track("logout");
            ToastUtils.showConfirmDialog(
                    requireContext(), accountStore.getUsername(),
                    getResources().getString(R.string.jx), this::onLogoutConfirmed);
            return;
        }

        EventTracker.getInstance().track("login");
        // No listener is set here; onFragmentAdded wires it when the dialog attaches.
        CredentialsFragment dialog = CredentialsFragment.newInstance();
        FragmentManager fragmentManager = getChildFragmentManager();
        dialog.show(fragmentManager, null);
    }

    /**
     * Only connects the dialog's submit callback to loginAccount and does not open anything.
     */
    public final void openLoginPage(CredentialsFragment dialog) {
        dialog.setListener(this::loginAccount);
    }

    public final void confirmDownload() {
        ToastUtils.showConfirmDialog(
                requireContext(), R.string.ti, R.string.py,
                this::onDownloadConfirmed);
    }

    /**
     * Any non-empty reply is treated as backup data. The message dialog is shown before the
     * import, which runs on a background task, has finished.
     */
    public final void handleDownloadResult(String result) {
        if (!result.isEmpty()) {
            ToastUtils.showMessageDialog(
                    requireActivity(),
                    getString(R.string.ti),
                    getResources().getString(R.string.q2));
            AsyncTasks.execute(
                    () -> syncAccount(result));
        } else {
            ToastUtils.showMessageDialog(
                    requireActivity(),
                    getResources().getString(R.string.ti),
                    getResources().getString(R.string.de));
        }
    }

    /**
     * Registered in onAttach and called for every child fragment; only CredentialsFragment
     * instances are wired.
     */
    private void onFragmentAdded(FragmentManager fm, Fragment f) {
        if (f instanceof CredentialsFragment) {
            openLoginPage((CredentialsFragment) f);
        }
    }

    /**
     * Builds the list in code with no layout file, and ViewAnchor gives it match-parent
     * parameters.
     */
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Creating RecyclerView with ViewAnchor pattern
        recyclerView = (RecyclerView) new ViewAnchor<>(
                new RecyclerView(requireContext()),
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))
                .getView();

// Edge Effect and Overscroll
        recyclerView.setEdgeEffectFactory(new StretchEdgeEffectFactory());
        // Overscroll, and with it the stretch effect, appears only when the content is long enough
        // to scroll.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        return recyclerView;
    }

    /**
     * Runs on the background task started by handleDownloadResult. It passes the downloaded text
     * to importAll with the same stores used for export, and stops if that import reports false.
     */
    private void syncAccount(String html) {
        boolean imported = BackupModules.importAll(accountStore,
                AppAccessors.getRepositoryAccess(),
                AppAccessors.getFragmentAccess(), dataSource,
                AppAccessors.getStorageAccess().getStorage(), html);
        if (!imported) {
            return;
        }

        // The scripts' stored resources follow the imported scripts.
        AppAccessors.getStorageAccess().getStorage().isReady();
    }
}
