/*
 * Shows a filterable, date-sectioned list of download tasks merged from three sources: the storage
 * from StorageProvider, the files listed by DownloadFileUtils and the tasks held by a
 * DownloadMonitor. The user can open, rename, share, delete, restart or add downloads from it.
 * createContentView builds the views, onViewCreated wires the filter group, monitor, storage,
 * adapter, selection tracker and list observer, and onResume registers for storage callbacks and
 * reloads. Every list change goes through itemList, whose observer adjusts the section headers,
 * notifies the adapter and toggles the empty view. Loads, deletes and renames run on the io
 * scheduler and apply their results on the main thread, bound to the view lifecycle; a task that
 * needs storage access can be parked in pendingFile until a permission or tree-picker result
 * retries it through openPendingFile.
 */
package app.download2;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.OnBackPressedCallback;

import com.valmeno.support.widget.TitleBar;

import lib.core.download.FileStorage;
import lib.core.download.StorageProvider;

import download.model.DownloadTask;
import download.model.StatusCodes;

import app.download.listener.ProgressListener;
import app.download.listener.StatusListener;
import app.download.util.MimeUtils;

import cache.BundleBuilder;

import d.h.g.list.DialogBuilder;

import d.h.g.contract.OpenDocumentTreeContract;

import d.h.g.selection.SelectionTracker;

import app.sections.SectionInfo;

import d.h.g.s.decoration.SectionHeaderDecoration;
import d.h.g.s.overscroll.StretchEdgeEffectFactory;

import app.ui.util.ThemeUtils;
import app.ui.util.FragmentNav;
import app.ui.util.ToastUtils;
import app.ui.util.ViewUtil;

import app.builder.ViewAnchor;

import app.widget.ActionBarLayout;
import app.widget.FilterBar;

import app.ui.fragment.ToolbarFragment;

import h.a.r.section.SectionHeaderHelper;

import h.a.r.observable.ObservableList;
import h.a.r.observable.ObservableListener;

import app.view.rx.RxAdapters;

import app.util.UriFileUtils;
import app.util.IntentFactory;
import app.util.PermissionHelper;
import app.util.TitleBarUtils;
import app.util.AppUtils;

import app.di.AppAccessors;

import app.browser.pdf.PdfViewerFragment;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import mark.viaa.gp.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.DefaultItemAnimator;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Receives StatusListener and ProgressListener callbacks from fileStorage only between onResume
 * and onPause, and turns each one into a refresh of the matching row.
 */
public class FileBrowserFragment extends ToolbarFragment implements StatusListener, ProgressListener {
    /**
     * Ids of the long-press menu entries; onContextAction compares the id the dialog hands back
     * against these, so each value must stay distinct.
     */
    private static final int ACTION_RENAME = 1;
    private static final int ACTION_SHOW_DETAILS = 2;
    private static final int ACTION_DELETE = 3;
    private static final int ACTION_SHOW_PATH = 4;
    private static final int ACTION_SHARE = 5;

    /**
     * Created in onViewCreated, so every method that touches it assumes the view has already been
     * created.
     */
    public FileStorage fileStorage;
    /**
     * Registered in onViewCreated and unregistered in onDestroyView; both of its callbacks lead to
     * refreshDownload.
     */
    public DownloadMonitor recentFiles;
    /**
     * Current filter code: 0 lets every task through matchesFilter, and any other value must equal
     * getFileType's result for a task to be shown.
     */
    public int filterType = 0;
    public RadioGroup filterGroup;
    public ActionBarLayout actionBar;
    public ActionBarLayout.ActionItem pickItem;
    public ActionBarLayout.ActionItem sortItem;
    public ActionBarLayout.ActionItem deleteItem;
    public ActionBarLayout.ActionItem selectItem;
    public RecyclerView fileList;
    public View emptyView;
    public FileAdapter adapter;
    /**
     * The one list the adapter renders, since the adapter is given itemList.getItems(); changes
     * must go through this object so observeList can notify the adapter and keep sectionIndex in
     * step with positions.
     */
    public ObservableList<DownloadTask> itemList;
    public SelectionTracker selection;
    /**
     * Maps list positions to section titles; buildSections rebuilds it on a reset, while
     * updateSectionHeader and onItemRemoved patch it for single inserts and removals.
     */
    public final SectionHeaderHelper sectionIndex = new SectionHeaderHelper();
    /**
     * Enabled from the start. A back press first leaves selection mode; only when no selection is
     * active does it disable itself before forwarding the press to the activity, so the forwarded
     * press is not caught by this same callback again.
     */
    public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (FileBrowserFragment.this.selection.isActive()) {
                FileBrowserFragment.this.selection.setActive(false);
            } else {
                setEnabled(false);
                FileBrowserFragment.this.getActivity().onBackPressed();
            }
        }
    };
    /**
     * Task waiting for storage access. openPendingFile consumes it after the permission or
     * tree-picker result, and requestFileAccess resets it first so an earlier request does not
     * linger.
     */
    public DownloadTask pendingFile = null;
    public String rootPath;

    /**
     * isPaddingEnabled reads this flag back and treats missing arguments or a missing key as true.
     */
    public static Bundle createArguments(boolean draggable){
        Bundle bundle = new Bundle();
        bundle.putBoolean("draggable", draggable);
        return bundle;
    }

    /**
     * Both launchers are created as field initializers, because the Activity Result API requires
     * registration before the fragment is started.
     */
    public final ActivityResultLauncher<String> permissionLauncher = PermissionHelper.requestPermission(this,
            this::onStoragePermission);

    public final ActivityResultLauncher<Uri> pickFileLauncher = registerForActivityResult(
            new OpenDocumentTreeContract(),
            this::onDocumentPicked);

    /**
     * On a null URI nothing changes and pendingFile stays set. Otherwise the read and write grant
     * is persisted so the tree remains usable later, the URI string is saved as the download path,
     * and rootPath is re-read from settings before the parked task is retried.
     */
    private void onDocumentPicked(Uri uri) {
        if (uri == null) {
            return;
        }
        // takePersistableUriPermission exists from API 19 onward, hence the version check.
        if (Build.VERSION.SDK_INT >= 19) {
            requireContext().getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        String path = uri.toString();
        AppAccessors.getAppSettingsAccess().setDownloadPath(path);
        rootPath = AppAccessors.getAppSettingsAccess().getDownloadPath();
        openPendingFile();
    }

    /**
     * Retries the parked task; the save inside openPendingFile decides whether the current access
     * is now enough.
     */
    private void onStoragePermission() {
        openPendingFile();
    }

    /**
     * The decision rests on the selection state of the index alone; the task argument is not
     * consulted.
     */
    private boolean isItemSelectable(int index_, DownloadTask task) {
        return selection.isSelected(index_);
    }

    /**
     * Confirmation dialog for the task at index; accepting runs openAfterCheck for that same task,
     * which restarts its download.
     */
    public final void showDetails(int index) {
        final DownloadTask task = itemList.get(index);
        DialogBuilder.with(requireContext())
                .setTitle(R.string.ah)
                .setMessage(getString(R.string.kj, task.getName()))
                .setPositiveButton(android.R.string.ok, (view, callback) -> openAfterCheck(task, view, callback))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * If the file exists it is deleted first. When that delete fails and the task's path differs
     * from rootPath, the task is moved to rootPath and processing goes on; when it fails and the
     * path already equals rootPath, nothing more happens. A missing file goes straight to the
     * save. The save result then decides: 2 shows a toast, 3 asks for access, and any other value
     * stores the task and asks DownloadActions to redownload it by id.
     */
    private void openAfterCheck(DownloadTask task, View dialog, DialogBuilder.ActionDialogCallback callback) {
        int status;
        Uri fileUri = task.getFileUri();
        boolean permission = true;

        boolean exists = UriFileUtils.exists2(requireContext(), task.getFileUri());
        if (exists) {
            permission = UriFileUtils.delete2(requireContext(), fileUri);
            if (!permission && !rootPath.equals(task.getPath())) {
                task.setPath(rootPath);
                permission = true;
            }
        }
        if (permission) {
            status = TaskSaver.saveTaskFile(requireContext(), task, rootPath);
            if (status == 2) {
                ToastUtils.showToast(requireContext(), R.string.fs);
            }
            else if (status == 3) {
                requestFileAccess(task);
            }
            else {
                fileStorage.updateTask(task);
                DownloadActions.redownload(requireContext(), task.getId());
            }
        }
    }

    /**
     * Retry path for the parked task. Save result 2 shows a toast and 3 returns silently, and in
     * both cases pendingFile stays set. Result 1 stores the updated task first; every result other
     * than 2 and 3 resumes the download, and only then is pendingFile cleared.
     */
    public final void openPendingFile() {
        if (pendingFile == null) {
            return;
        }
        DownloadTask task = pendingFile;
        int status = TaskSaver.saveTaskFile(requireContext(), task, rootPath);
        if (status == 2) {
            ToastUtils.showToast(requireContext(), R.string.fs);
            return;
        }
        if (status == 3) {
            return;
        }
        if (status == 1) {
            fileStorage.updateTask(task);
        }
        DownloadActions.resumeDownload(requireContext(), task.getId());
        pendingFile = null;
    }

    /**
     * In selection mode a tap toggles the row and rebinds it; otherwise the tap tries to open the
     * task's file.
     */
    private void onItemClick(View itemView, int index) {
        if (selection.isActive()) {
            selection.toggle(index);
            adapter.notifyItemChanged(index);
        }
        else {
            DownloadTask task = itemList.get(index);
            openFileExternally(task);
        }
    }

    /**
     * Returning false while selecting leaves the long press unconsumed; otherwise the context menu
     * opens and the event counts as handled.
     */
    private boolean onItemLongClick(View itemView, int index) {
        if (selection.isActive()) {
            return false;
        }
        showItemMenu(itemView, index);
        return true;
    }

    /**
     * Works as a pause and resume toggle. A status for which StatusCodes.isLowCodeNot80 holds is
     * paused. Any other status is saved and resumed: result 1 stores the task before resuming,
     * while 2 shows a toast and 3 asks for access, and neither of those resumes.
     */
    private void handleItemTap(View itemView, DownloadTask task) {
        if (StatusCodes.isLowCodeNot80(task.getStatus())) {
            DownloadActions.pauseDownload(requireContext(), task.getId());
        }
        else {
            int result = TaskSaver.saveTaskFile(requireContext(), task, rootPath);

            if (result == 1) {
                fileStorage.updateTask(task);
            }
            else if (result == 2) {
                ToastUtils.showToast(requireContext(), R.string.fs);
                return;
            }
            else if (result == 3) {
                requestFileAccess(task);
                return;
            }

            DownloadActions.resumeDownload(requireContext(), task.getId());
        }
    }

    /**
     * Dispatches the bottom bar items by the ids given in setupActions. The pick item opens the
     * add-URL dialog, the select item toggles selection mode, the sort item selects or clears all
     * rows, and the delete item asks for confirmation.
     */
    private void onToolbarAction(View view, ActionBarLayout.ActionItem item) {

        int id = item.getId();

        if (id == R.id.ds) {
            showAddUrlDialog();
        }
        else if (id == R.id.du) {
            selection.setActive(!selection.isActive());
        }
        else if (id == R.id.dv) {

            // With no rows there is nothing to select. Otherwise, when every row is already
            // selected the whole range is cleared, and in any other case the whole range is
            // selected: with 5 rows and 5 selected a tap clears all, and with 3 of 5 selected it
            // selects all 5.
            int count = adapter.getItemCount();
            if (count == 0) {
                return;
            }

            int to = count + 0;
            if (to == selection.size()) {
                selection.deselectRange(0, count);
            }
            else {
                selection.selectRange(0, count);
            }
            adapter.notifyItemRangeChanged(0, to);
        }
        else if (id == R.id.dt) {
            confirmDelete();
        }
    }

    /**
     * Does nothing outside selection mode or with an empty selection. The checkbox state in the
     * dialog reaches collectSelectedIndices as callback.checked.
     */
    public final void confirmDelete() {

        if (!selection.isActive()) {
            return;
        }
        if (selection.size() > 0) {
            DialogBuilder.with(requireContext())
                    .setTitle(R.string.t)
                    .setMessage(getString(R.string.k8, selection.size()))
                    .setCheckBox(getString(R.string.k4), false)
                    .setPositiveButton(android.R.string.ok, (view, callback) -> deleteSelected(view, callback))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Removal touches storage and files, so it runs on the io scheduler. The list update then
     * happens on the main thread, and the lifecycle adapter binds the subscription to the view
     * lifecycle.
     */
    private void deleteSelected(View dialog, DialogBuilder.ActionDialogCallback callback) {
        Single.fromCallable(() -> collectSelectedIndices(callback))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxAdapters.fromFlowable(this.getViewLifecycleOwner()))
                .subscribe(this::deleteItems, Timber::e);
    }

    /**
     * A task's file is deleted along with it when its status is not informational or when the
     * checkbox was ticked, so an informational task keeps its file unless the user ticks. Only
     * indices whose prepareItem succeeded are kept, trimmed to the success count: selected {1, 4,
     * 6} with 4 failing returns {1, 6}.
     */
    private int[] collectSelectedIndices(DialogBuilder.ActionDialogCallback callback) {
        int[] selected = selection.toArray(true);
        int[] indices = new int[selected.length];
        int count = 0;
        for (int index : selected) {
            DownloadTask task = adapter.getTask(index);
            boolean uncheckedOrCompleted =
                    !StatusCodes.isInformational(task.getStatus()) || callback.checked;

            if (prepareItem(task, uncheckedOrCompleted)) {
                indices[count++] = index;
            }
        }
        // Only the items that were actually removed
        return Arrays.copyOf(indices, count);
    }

    /**
     * Each removal fires onItemRemoved, which updates sections, adapter and empty state; selection
     * mode is left afterwards.
     */
    private void deleteItems(int[] indices) {
        for (int index : indices) {
            itemList.remove(index);
        }
        selection.setActive(false);
    }

    /**
     * The file-deletion checkbox appears only for informational tasks that are not
     * DownloadFileItem. For every other task the label is null, the other message is shown, and
     * deleteItemAsync deletes the file without asking.
     */
    public final void showRemoveDialog(int index) {
        final DownloadTask task = itemList.get(index);
        final boolean questionUser = StatusCodes.isInformational(task.getStatus()) && !(task instanceof DownloadFileItem);
        DialogBuilder.with(requireContext())
                .setTitle(R.string.t)
                .setMessage(questionUser ? R.string.k5 : R.string.k6)
                .setCheckBox(questionUser ? getString(R.string.k4) : null, false)
                .setPositiveButton(android.R.string.ok, (view, callback) -> deleteItemAsync(questionUser, task, index, view, callback))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * deleteFile is true when no checkbox was offered and otherwise follows the checkbox. The work
     * runs on io, and the row at index is removed on the main thread only when prepareItem reports
     * success.
     */
    private void deleteItemAsync(boolean dialog, DownloadTask task, int index, View dialogView, DialogBuilder.ActionDialogCallback callback) {
        final boolean uncheckedOrCompleted = !dialog || callback.checked;

        Single.fromCallable(() -> preparePendingItem(task, uncheckedOrCompleted))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxAdapters.fromFlowable(this.getViewLifecycleOwner()))
                .subscribe(deleted -> onDeleteConfirmed(index, deleted), Timber::e);
    }

    /**
     * Boxes prepareItem's primitive result for Single.fromCallable, so the emitted value is never
     * null.
     */
    private Boolean preparePendingItem(DownloadTask task, boolean uncheckedOrCompleted) {
        return prepareItem(task, uncheckedOrCompleted);
    }

    private void onDeleteConfirmed(int index, Boolean delete) {
        if (delete) {
            itemList.remove(index);
        }
    }

    /**
     * Stops when the dialog returned no input or when the new name differs from the current one
     * only in case. A dot after the first character yields an extension that MimeUtils maps, with
     * the current type as fallback. A name with no dot, or whose only dot is at index 0 as in
     * ".notes", gives a null type, which applyRename treats as keeping the current type.
     */
    private void renameFile(DownloadTask task, View dialogView, DialogBuilder.ActionDialogCallback callback) {
        if (ThemeUtils.isShorterThan(callback.inputs, 1)) {
            return;
        }
        String newName = callback.inputs[0];
        if (task.getName().equalsIgnoreCase(newName)) {
            return;
        }
        int index = newName.lastIndexOf('.');
        String mimeType;
        if (index > 0) {
            mimeType = MimeUtils.getMimeType(newName.substring(index + 1), task.getMimeType());
        }
        else {
            mimeType = null;
        }

        // Runs the file work on io. A Maybe is used because resolveTargetUri can return null; that
        // completes empty, so applyRename is skipped and the task stays as it was.
        Maybe.fromCallable(() -> resolveTargetUri(task, newName, mimeType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxAdapters.fromFlowable(getViewLifecycleOwner()))
                .subscribe(renamedUri -> applyRename(task, mimeType, renamedUri), Timber::e);
    }

    /**
     * First tries an in-place rename and keeps the same URI. If that fails, it creates a new file
     * under the task's path, moves the content into it and returns the new URI, or null when the
     * move fails.
     */
    private Uri resolveTargetUri(DownloadTask task, String newName, String mimeType) {
        if (UriFileUtils.rename(requireContext(), task.getFileUri(), newName)) {
            return task.getFileUri();
        }
        Uri newFile = UriFileUtils.createFile(requireContext(), task.getPath(), newName, mimeType);
        if (!UriFileUtils.moveFile(requireContext(), task.getFileUri(), newFile)) {
            return null;
        }
        return newFile;
    }

    /**
     * The shown name is read back from the resulting URI rather than taken from the typed text, so
     * the row reflects the name the storage layer actually gave the file. The task is then saved
     * and its row refreshed without the progress payload.
     */
    private void applyRename(DownloadTask task, String mimeType, Uri actualUri) {
        task.setName(UriFileUtils.getDisplayName(requireContext(), actualUri));
        if (mimeType != null) {
            task.setMimeType(mimeType);
        }
        task.setFileUri(actualUri);
        fileStorage.updateTask(task);
        refreshItem(task, false);
    }


    public final void requestFileAccess(DownloadTask task) {
        pendingFile = null;

        if (rootPath.startsWith("content://")) {
            final Uri rootDocPath = Uri.parse(rootPath);
            DialogBuilder.with(requireContext())
                    .setTitle(getString(R.string.rx))
                    .setMessage(getString(R.string.kl))
                    .setPositiveButton(android.R.string.ok, (view, callback) -> requestDocumentWrite(task, rootDocPath, view, callback))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return;
        }

        int sdk = Build.VERSION.SDK_INT;

        if (sdk >= 23 && sdk < 29) {
            pendingFile = task;
            // launch can throw, for example when no activity handles the request; the failure is
            // only logged and pendingFile remains set.
            try {
                permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            } catch (Exception e) {
                Timber.w(e);
            }
        }
    }

    /**
     * pendingFile is set before launching so onDocumentPicked has a task to retry.
     */
    private void requestDocumentWrite(DownloadTask task, Uri path, View dialogView,  DialogBuilder.ActionDialogCallback callback) {
        pendingFile = task;
        try {
            pickFileLauncher.launch(path);
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * Counterpart of the registration in onResume, so storage callbacks stop reaching the fragment
     * while it is paused.
     */
    @Override
    public void onPause() {
        fileStorage.removeProgressListener(this);
        fileStorage.removeStatusListener(this);
        super.onPause();
    }

    /**
     * recentFiles is registered in onViewCreated, so it is released together with the view rather
     * than in onPause.
     */
    @Override
    public void onDestroyView() {
        recentFiles.unregister(requireContext());
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens while shown; onPause stops listening. The list is reloaded so changes made
        // while the fragment was paused are picked up.
        fileStorage.addProgressListener(this);
        fileStorage.addStatusListener(this);
        reloadList();
    }

    /**
     * Position and size are ignored; the row is refreshed with payload 1, which itemList.set
     * passes on to notifyItemChanged.
     */
    @Override
    public void onProgress(DownloadTask task, long position, long maxSize) {
        refreshItem(task, true);
    }

    /**
     * Refreshes with a null payload, which RecyclerView treats as a full rebind of the row.
     */
    @Override
    public void onStatus(DownloadTask task, int prev_status, int new_status) {
        refreshItem(task, false);
    }

    /**
     * Removes one task according to its kind and reports success. The DownloadFileItem check comes
     * first, and for such items success means the file was deleted. A ManagedDownload is removed
     * from recentFiles, deleteFile is passed through, and the result is always true. Any other
     * task is removed from fileStorage; on success its file is deleted when asked, and the
     * notifier entry for its id is cancelled 500 ms later.
     */
    public final boolean prepareItem(DownloadTask task, boolean deleteFile) {

        final boolean isLocal = task instanceof ManagedDownload;
        final boolean result;

        if (task instanceof DownloadFileItem) {
            // A file item is only its file, so the file is deleted and the result is whether it
            // was.
            result = DownloadFileUtils.deleteFile(requireContext(), task);
        }
        else if (isLocal) {
            recentFiles.removeDownload(task.getId(), deleteFile);
            result = true;
        }
        else {
            result = fileStorage.removeTask(task.getId());

            if (result) {

                if (deleteFile) {
                    UriFileUtils.delete2(requireContext(), task.getFileUri());
                }
                final DownloadNotifier w = DownloadNotifier.getInstance(requireContext());
                // Posting through the list view moves the cancel onto the main thread; the delete
                // paths call this method from the io scheduler. The null check covers getInstance
                // returning null.
                fileList.postDelayed(() -> {
                                    if (w != null) {
                                        w.cancel(task.getId());
                                    }
                                }, 500
                );
            }
        }
        return result;
    }






    /**
     * Returns early for callbacks that arrive before the view is built. The lookup passes false,
     * so only rows that are not ManagedDownload match the id; those other rows are refreshed by
     * refreshDownload. Tasks filtered out of the list are ignored.
     */
    public final void refreshItem(DownloadTask task, boolean progress) {
        if (task == null || fileList == null || adapter == null) {
            return;
        }
        int index = indexOfItem(task.getId(), false);
        if (index == -1) {
            return;
        }
        itemList.set(index, task, progress ? 1 : null);
    }

    /**
     * Plain rebind, used by refreshDownload, which has no new task object to put into the list.
     */
    private void refreshItem(int index) {
        adapter.notifyItemChanged(index);
    }

    /**
     * Called from onViewCreated, onResume and on a filter change. The load runs on io, and
     * showList replaces the list on the main thread.
     */
    public final void reloadList() {
        Single.fromCallable(this::loadRecentFiles)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxAdapters.fromFlowable(getViewLifecycleOwner()))
                .subscribe(this::showList, Timber::e);
    }

    /**
     * Missing arguments count as draggable, so padding is on by default.
     */
    @Override
    public boolean isPaddingEnabled() {
        final Bundle bundle = getArguments();
        return (bundle == null || bundle.getBoolean("draggable", true));
    }

    /**
     * Merges the storage tasks, the files from the FILES_DIR listing and the monitor's tasks, then
     * keeps those that pass matchesFilter. buildSections relies on the newest-first order produced
     * here.
     */
    private List<DownloadTask> loadRecentFiles() {

        final List<DownloadTask> tasks = new ArrayList<>();

        tasks.addAll(fileStorage.getTasks());
        tasks.addAll(DownloadFileUtils.listDownloads(requireContext(), DownloadFileUtils.FILES_DIR));
        tasks.addAll(recentFiles.getAllTasks());

        final List<DownloadTask> list = new ArrayList<>();

        for (DownloadTask task : tasks) {
            if (matchesFilter(task)) {
                list.add(task);
            }
        }

        // Newest createdAt first, with the larger id first on ties: (200, id 3), (200, id 7) and
        // (150, id 9) sort as 7, 3, 9. The long difference is turned into its sign so no narrowing
        // to int is needed.
        Collections.sort(list, (v1, v2) -> {
            long num = v2.getCreatedAt() - v1.getCreatedAt();
            if (num == 0L) {
                num = (v2.getId() - v1.getId());
            }
            if (num > 0L) {
                return 1;
            }
            return (num < 0L) ? -1 : 0;
        });

        return list;
    }

    /**
     * Selection mode survives a reload only if the new list is non-empty. Any selection is
     * cleared, since the same indices can now hold different tasks. setAll fires onListReset,
     * which rebuilds the sections.
     */
    private void showList(List list) {
        selection.setActive(selection.isActive() && !list.isEmpty());
        if (selection.isActive()) {
            selection.deselectRange(0, list.size());
        }
        itemList.setAll(list);
    }

    public final void showAddUrlDialog() {
        DialogBuilder.with(requireContext())
                .setTitle(R.string.a8)
                .addEditText(0, "https://", R.string.ib, 1)
                .addEditText(1, "", R.string.ha, 1)
                .setPositiveButton(R.string.w, (v, callback) -> downloadFromUrl(v, callback))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Rejects missing inputs and any URL that URLUtil.isNetworkUrl refuses, which means anything
     * other than http or https. A name without a usable extension, such as "data" or ".cfg", gets
     * application/octet-stream.
     */
    private void downloadFromUrl(View view, DialogBuilder.ActionDialogCallback callback) {
        if (ThemeUtils.isShorterThan(callback.inputs, 2)) {
            return;
        }
        String url = callback.inputs[0];
        if (!URLUtil.isNetworkUrl(url)) {
            ToastUtils.showToast(requireContext(), R.string.ct);
            return;
        }

        String name = callback.inputs[1];
        int index = name.lastIndexOf('.');
        String mimeType;
        if (index > 0) {
            mimeType = MimeUtils.getMimeType(name.substring(index + 1), "application/octet-stream");
        }
        else {
            mimeType = "application/octet-stream";
        }

        // The new task targets rootPath, with 8 chunks and initial status 90; its id comes from
        // insertTask further down.
        DownloadTask task = new DownloadTask();
        task.setName(name);
        task.setPath(rootPath);
        task.setUrl(url);
        task.setFlagOne(true);
        task.setChunks(8);
        task.setMimeType(mimeType);
        task.setStatus(90);

        // Results 2 and 3 stop before insertion. For any other result the task is inserted, and
        // only a positive id starts the download and puts the row at position 0, which matches the
        // newest-first order. That insert triggers updateSectionHeader, and the list then scrolls
        // to the top.
        int status = TaskSaver.saveTaskFile(requireContext(), task, rootPath);

        if (status == 2) {
            ToastUtils.showToast(requireContext(), R.string.fs);
        }
        else if (status == 3) {
            requestFileAccess(task);
        }
        else {
            long id = fileStorage.insertTask(task);
            task.setId(id);
            if (id > 0L) {
                DownloadActions.resumeDownload(requireContext(), id);
                // New file added
                itemList.add(0, task);
                fileList.scrollToPosition(0);
            }
        }
    }

    /**
     * Order matters here: itemList and selection must exist before the adapter is built, and the
     * adapter before observeList and reloadList.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Bound to the view lifecycle owner, so the callback is removed when the view is
        // destroyed.
        getActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);

        // Maps each radio id to a filter code from the same set getFileType returns, with 0 for
        // the all filter; an unknown id keeps the current code. The list reloads only when the
        // code actually changes.
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id_) {
                int type = filterType;

                if (id_ == R.id.b4) {
                    type = 0;
                }
                else if (id_ == R.id.b8) {
                    type = 6;
                }
                else if (id_ == R.id.b6) {
                    type = 5;
                }
                else if (id_ == R.id.b5) {
                    type = 3;
                }
                else if (id_ == R.id.b9) {
                    type = 7;
                }
                else if (id_ == R.id.ba) {
                    type = 2;
                }
                else if (id_ == R.id.b_) {
                    type = 8;
                }
                else if (id_ == R.id.b7) {
                    type = 1;
                }
                if (type != filterType) {
                    filterType = type;
                    reloadList();
                }
            }
        });

        // Completion and change events both lead to a rebind of the matching ManagedDownload row.
        recentFiles = new DownloadMonitor(requireContext(),
                new DownloadMonitor.DownloadListener() {
                    @Override
                    public void onDownloadComplete(long id) {
                        refreshDownload(id);
                    }

                    @Override
                    public void onDownloadChanged(long id) {
                        refreshDownload(id);
                    }
                }
        );
        recentFiles.register(requireContext());
        // Created here, before onResume, which registers this fragment's listeners on it.
        fileStorage = StorageProvider.create(requireContext());

        final LinearLayoutManager layout = new LinearLayoutManager(this.requireContext());
        fileList.setLayoutManager(layout);
        fileList.setEdgeEffectFactory(new StretchEdgeEffectFactory());

        final RecyclerView.ItemAnimator animatorItem = new DefaultItemAnimator();
        // Change animations take no time, so the frequent progress rebinds do not animate.
        animatorItem.setChangeDuration(0L);

        fileList.setItemAnimator(animatorItem);

        // Adding Section header decoration with its callback

        final SectionHeaderDecoration decoration = new SectionHeaderDecoration(
                requireContext(),
                position -> FileBrowserFragment.this.computeSectionInfo(position)
        );
        decoration.setBackgroundColor(ThemeUtils.getThemeColor(requireContext(), R.attr.f));
        // The decoration asks computeSectionInfo about each position, so sectionIndex must always
        // match itemList's positions.
        fileList.addItemDecoration(decoration);

        itemList = new ObservableList<>();
        selection = new SelectionTracker();
        // Keeps the bottom bar in step with the selection: the sort item shows one label when
        // every row is selected and another otherwise, and the delete item is enabled and
        // highlighted only with a non-zero count, which its label includes.
        selection.setListener(new SelectionTracker.SelectionListener() {
            @Override
            public void onCountChanged(int count) {
                boolean selectAll = adapter.getItemCount() > 0 && adapter.getItemCount() == count;
                sortItem.setText(getString(selectAll ? R.string.cs : R.string.ny));
                deleteItem.setDisabled(count <= 0);
                deleteItem.setSelected(count > 0);
                deleteItem.setText(
                        (count == 0) ? getString(R.string.t) : getString(R.string.eh, count)
                );
                actionBar.updateItems(sortItem, deleteItem);
            }

            @Override
            public void onActiveChanged(boolean active) {
                // Entering selection mode pushes the current count straight away so the labels are
                // correct from the first frame.
                adapter.setSelectionMode(active);
                adapter.notifyDataSetChanged();
                updateToolbar(active);
                if (active) {
                    onCountChanged(selection.size());
                }
            }
        });

        // Taps route to onItemClick or onItemLongClick by index, the click listener receives the
        // task for handleItemTap, and the select listener asks isItemSelectable.
        adapter = new FileAdapter(itemList.getItems());
        adapter.setTapListener((itemView, index) -> FileBrowserFragment.this.onItemClick(itemView, index));
        adapter.setLongClickListener((itemView, index) -> FileBrowserFragment.this.onItemLongClick(itemView, index));
        adapter.setClickListener((View itemView, DownloadTask task) -> handleItemTap(itemView, task));
        adapter.setSelectListener((index, task) -> isItemSelectable(index, task));

        fileList.setAdapter(adapter);
        // The observer is registered before the first load delivers, so the initial setAll builds
        // the sections and the empty state.
        observeList();
        reloadList();

        // rootPath is read here, in onViewCreated, before any user action can reach the save
        // paths.
        rootPath = AppAccessors.getAppSettingsAccess().getDownloadPath();
        actionBar.setOnActionClickListener(FileBrowserFragment.this::onToolbarAction);

    }

    /**
     * Stacks four children in a FrameLayout: a 36 dp horizontally scrolling filter row at the top,
     * the list and the centred empty text between a 36 dp top margin and a 48 dp bottom margin,
     * and a 48 dp action bar along the bottom. filterGroup, fileList, emptyView and actionBar are
     * assigned here for onViewCreated to wire up.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {

        ViewAnchor<FilterBar> filterAnchor = new ViewAnchor<>(
                new FilterBar(requireContext()),
                new FrameLayout.LayoutParams(-1, -1)
        ).setPaddingHorizontal(ViewUtil.dpToPx(requireContext(), 12.0F));

        filterAnchor.apply(filterBar -> {
                    FileBrowserFragment.this.populateFilters(filterBar);
                }
        );

        filterGroup = filterAnchor.getView();

        ViewAnchor<RecyclerView> recyclerAnchor = new ViewAnchor<>(
            new RecyclerView(requireContext()),
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            .setTopMargin(ViewUtil.dpToPx(requireContext(), 36.0F))
            .setBottomMargin(ViewUtil.dpToPx(requireContext(), 48.0F));


        fileList = (RecyclerView) recyclerAnchor.getView();

        ViewAnchor<TextView> emptyAnchor = new ViewAnchor<>(
                new TextView(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setTopMargin(ViewUtil.dpToPx(requireContext(), 36.0F))
                .setBottomMargin(ViewUtil.dpToPx(requireContext(), 48.0F))
                .setGravity(Gravity.CENTER);

        emptyAnchor.apply(emptyTextView -> {
            FileBrowserFragment.this.styleEmptyText(emptyTextView);
        });

        emptyView = (TextView) emptyAnchor.getView();

        ViewAnchor<ActionBarLayout> actionBarAnchor = new ViewAnchor<>(
                new ActionBarLayout(requireContext()),
                new FrameLayout.LayoutParams(-1, ViewUtil.dpToPx(requireContext(), 48.0F)))
                .setGravity(Gravity.BOTTOM);

        actionBarAnchor.apply(this::setupActions);
        actionBar = actionBarAnchor.getView();

        ViewAnchor<FrameLayout> contentRootAnchor = new ViewAnchor<>(
                new FrameLayout(requireContext()),
                new FrameLayout.LayoutParams(-1, -1));

        FrameLayout content = (FrameLayout) contentRootAnchor.getView();
        FrameLayout root = content;

        ViewAnchor<HorizontalScrollView> hscroller_ = new ViewAnchor<>(
                new HorizontalScrollView(requireContext()),
                new FrameLayout.LayoutParams(-1, ViewUtil.dpToPx(requireContext(), 36.0F))
        );
        HorizontalScrollView hscroller = (HorizontalScrollView)hscroller_.apply(
                vscroller -> {
                    vscroller.setHorizontalScrollBarEnabled(false);
                    vscroller.setVerticalScrollBarEnabled(false);
                }
        ).getView();

        // The filter row sits inside the horizontal scroller, so it can scroll sideways when it is
        // wider than the screen.
        hscroller.addView(filterGroup);

        root.addView(hscroller);
        root.addView(fileList);
        root.addView(emptyView);
        root.addView(actionBar);

        return root;
    }


    /**
     * Uses the same radio ids as the listener in onViewCreated. Checking b4 here happens before
     * that listener is set, so it causes no reload, and it matches filterType's default of 0.
     */
    private void populateFilters(FilterBar bar) {
        List<FilterBar.FilterItem> filters = new ArrayList<>();
        filters.add(new FilterBar.FilterItem(R.id.b4, getString(R.string.fv)));
        filters.add(new FilterBar.FilterItem(R.id.b8, getString(R.string.fz)));
        filters.add(new FilterBar.FilterItem(R.id.b6, getString(R.string.fx)));
        filters.add(new FilterBar.FilterItem(R.id.b5, getString(R.string.fw)));
        filters.add(new FilterBar.FilterItem(R.id.b9, getString(R.string.g0)));
        filters.add(new FilterBar.FilterItem(R.id.ba, getString(R.string.g2)));
        filters.add(new FilterBar.FilterItem(R.id.b7, getString(R.string.fy)));
        filters.add(new FilterBar.FilterItem(R.id.b_, getString(R.string.g1)));
        bar.setFilters(filters);
        bar.check(R.id.b4);
    }

    /**
     * Size unit 2 is TypedValue.COMPLEX_UNIT_SP. The text starts hidden until updateEmptyState
     * shows it.
     */
    private void styleEmptyText(TextView tv) {
        tv.setText(R.string.ge);
        tv.setTextSize(2, 22.0f);
        tv.setTextColor(ThemeUtils.getThemeColor(requireContext(), R.attr.a5));
        tv.setVisibility(View.GONE);
    }

    /**
     * The sort and delete items start hidden and appear in selection mode through updateToolbar;
     * delete also stays disabled until something is selected.
     */
    private void setupActions(ActionBarLayout bar) {
        this.pickItem = new ActionBarLayout.ActionItem(R.id.ds, this.getString(R.string.a8));
        this.sortItem = new ActionBarLayout.ActionItem(R.id.dv, this.getString(R.string.ny));
        this.sortItem.setHidden(true);
        this.deleteItem = new ActionBarLayout.ActionItem(R.id.dt, this.getString(R.string.t));
        this.deleteItem.setHighlighted(true);
        this.deleteItem.setDisabled(true);
        this.deleteItem.setHidden(true);
        this.selectItem = new ActionBarLayout.ActionItem(R.id.du, this.getString(R.string.y));
        bar.addLeftItem(this.pickItem);
        bar.addLeftItem(this.sortItem);
        bar.addLeftItem(this.deleteItem);
        bar.addRightItem(this.selectItem);
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, getString(R.string.x));
    }


    /**
     * Treats a GONE list as the current empty state and returns early when nothing would change.
     * The filter row is hidden only when the list is empty under the all filter, so with a
     * narrower filter the user can still switch back.
     */
    public final void updateEmptyState(boolean empty) {
        if (empty == (fileList.getVisibility() == View.GONE)) {
            return;
        }
        selectItem.setDisabled(empty);
        actionBar.updateItem(selectItem);
        if (empty) {
            fileList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (filterType == 0) {
                filterGroup.setVisibility(View.GONE);
            }
        }
        else {
            fileList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            filterGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * From API 24 no permission check is made; below it AppUtils.ensurePermission(this, 0) must
     * pass. Only informational tasks whose file exists are opened. When no activity starts, a PDF
     * opens in PdfViewerFragment on API 21 and above; anything else gets a toast.
     */
    public final void openFileExternally(DownloadTask task) {
        if (Build.VERSION.SDK_INT >= 24 || AppUtils.ensurePermission(this, 0)) {
            if (task == null || !StatusCodes.isInformational(task.getStatus())) {
                return;
            }

            if (!UriFileUtils.exists2(requireContext(), task.getFileUri())) {
                ToastUtils.showToast(requireContext(), R.string.h_);
                return;
            }

            boolean handled = false;
            try {
                Intent intent = IntentFactory.createIntent(task);
                requireContext().startActivity(intent);
                handled = true;
            }
            catch (Exception e) {
            }
            if (!handled) {
                // PDF Fallback
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if ("application/pdf".equals(task.getMimeType())) {

                        // Go to PDF Viewer

                        Bundle args = BundleBuilder.create()
                                .putString("pdfPath", task.getFileUri().toString())
                                .putString("pdfName", task.getName())
                                .build();

                        FragmentNav.navigate(this, PdfViewerFragment.class, args);
                        return;
                    }
                }
                ToastUtils.showToast(requireContext(), R.string.lq);
            }
        }
    }

    /**
     * Only informational tasks can be renamed. On focus, the part before the last dot is selected
     * when at most five characters follow that dot, otherwise all the text: for "song.mp3" the
     * result is 8 − 4 = 4 < 7, so "song" is selected; for "archive.tarball" the result is 15 − 7 =
     * 8, so everything is selected.
     */
    public final void showRenameDialog(int index) {
        final DownloadTask task = itemList.get(index);
        if (!StatusCodes.isInformational(task.getStatus())) {
            return;
        }
        DialogBuilder.with(requireContext())
                .setTitle(getString(R.string.mx))
                .addEditText(1, task.getName(), task.getName(), 1)
                .withEditText(1,
                    view -> {
                        final EditText et = (EditText)view;
                        et.setSelectAllOnFocus(true);
                        et.setOnFocusChangeListener((v12, hasFocus) -> {
                            if (hasFocus) {
                                String text = et.getText().toString();
                                int idx = text.lastIndexOf(".");
                                if (idx != -1 && (text.length() - idx) < 7) {
                                    et.setSelection(0, idx);
                                }
                                else {
                                    et.selectAll();
                                }
                            }
                        });
                    }
                )
                .setPositiveButton(
                        android.R.string.ok,
                        (view, callback) -> renameFile(task, view, callback))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Rename is offered only for informational tasks. Details is offered only for tasks where
     * isLowCodeNot80 is false, that are neither ManagedDownload nor DownloadFileItem, and that
     * have a non-empty URL; the path action also needs a URL. Share and delete are always offered.
     * The menu opens anchored at the pressed row.
     */
    public final void showItemMenu(View itemView, int index) {
        List<DialogBuilder.ActionItem> actions = new ArrayList<>();
        DownloadTask task = itemList.get(index);
        int status = task.getStatus();

        if (StatusCodes.isInformational(status)) {
            actions.add(new DialogBuilder.ActionItem(
                    ACTION_RENAME,
                    getString(R.string.mx)));
        }
        if (!StatusCodes.isLowCodeNot80(status) && !(task instanceof ManagedDownload) && !(task instanceof DownloadFileItem)
                && task.getUrl() != null && !task.getUrl().isEmpty()) {
            actions.add(new DialogBuilder.ActionItem(
                    ACTION_SHOW_DETAILS,
                    getString(R.string.ah)));
        }
        if (task.getUrl() != null && !task.getUrl().isEmpty()) {
            actions.add(new DialogBuilder.ActionItem(ACTION_SHOW_PATH, getString(R.string.p)));
        }

        actions.add(new DialogBuilder.ActionItem(ACTION_SHARE, getString(R.string.ao)));
        actions.add(new DialogBuilder.ActionItem(ACTION_DELETE, getString(R.string.t)));


        DialogBuilder.with(requireContext())
                .setItems(actions,
                        (parent, view, pos, id) -> onContextAction(index, parent, view, pos, id))
                .showAt(itemView);
    }

    private void onContextAction(int index, AdapterView<?> parent, View view, int pos, long id) {
        // The dialog passes each ActionItem's id back as a long, and the cast recovers the ACTION_
        // constants.
        int action = (int)id;

        if (action == ACTION_RENAME) {
            showRenameDialog(index);
            return;
        }
        if (action == ACTION_DELETE) {
            showRemoveDialog(index);
            return;
        }
        if (action == ACTION_SHARE) {
            shareFile(index);
            return;
        }
        if (action == ACTION_SHOW_DETAILS) {
            showDetails(index);
            return;
        }
        if (action == ACTION_SHOW_PATH) {
            showItemPath(index);
        }
    }

    /**
     * Returns early when the task has no URL; otherwise the URL goes to ToastUtils.copyText with
     * its label string.
     */
    public final void showItemPath(int index) {
        DownloadTask task = itemList.get(index);
        if (task.getUrl() == null || task.getUrl().isEmpty()) {
            return;
        }
        ToastUtils.copyText(requireContext(), task.getUrl(), getString(R.string.sa));
    }

    /**
     * Requires AppUtils.ensurePermission(this, 2). The URL is shared only when
     * IntentFactory.canHandle returns false for the file and the task has a non-empty URL.
     */
    public final void shareFile(int index) {
        if (!AppUtils.ensurePermission(this, 2)) {
            return;
        }
        DownloadTask task = itemList.get(index);
        if (!IntentFactory.canHandle(requireContext(), task.getFileUri(), task.getMimeType())) {
            if (task.getUrl() != null && !task.getUrl().isEmpty()) {
                IntentFactory.share(requireContext(), task.getUrl());
            }
        }
    }

    /**
     * Turns every itemList change into section, adapter and empty-state updates, so callers only
     * need to change itemList.
     */
    public final void observeList() {
        itemList.addObserver(
                new ObservableListener<DownloadTask>() {
                    @Override
                    public void onListReset(List<DownloadTask> items) {
                        FileBrowserFragment.this.buildSections(items);
                        FileBrowserFragment.this.adapter.notifyDataSetChanged();
                        FileBrowserFragment.this.updateEmptyState(items.isEmpty());
                    }

                    @Override
                    public void onItemInserted(int index, DownloadTask item) {
                        FileBrowserFragment.this.updateSectionHeader();
                        FileBrowserFragment.this.adapter.notifyItemInserted(index);
                        FileBrowserFragment.this.updateEmptyState(false);
                    }

                    @Override
                    public void onItemRemoved(int index, DownloadTask item) {
                        // Section info is read before the section is removed, so it describes the
                        // removed row. When that row opened its section, the row before it is
                        // rebound with payload FALSE.
                        SectionInfo info = FileBrowserFragment.this.computeSectionInfo(index);
                        FileBrowserFragment.this.sectionIndex.removeSectionAt(index);
                        FileBrowserFragment.this.adapter.notifyItemRemoved(index);
                        if (info.isFirst()) {
                            FileBrowserFragment.this.adapter.notifyItemChanged(index - 1, Boolean.FALSE);
                        }
                        FileBrowserFragment.this.updateEmptyState(FileBrowserFragment.this.itemList.isEmpty());
                    }

                    @Override
                    public void onItemChanged(int index, DownloadTask item, Object payload) {
                        FileBrowserFragment.this.adapter.notifyItemChanged(index, payload);
                    }
                });
    }

    /**
     * Takes the lower-cased text after the last dot, and only when that dot is not the first
     * character. "Movie.MP4" gives "mp4" and MimeUtils' type for it, while "README" and ".hidden"
     * give an empty extension and type, which getFileType maps to 8.
     */
    public final boolean matchesFilter(DownloadTask task) {
        final int filter = filterType;

        if (filter == 0) {
            return true;
        }

        String ext;
        String mime;

        final int position = task.getName().lastIndexOf('.');
        if (position > 0) {
            ext = task.getName().substring(position + 1)
                    .toLowerCase(Locale.ROOT);
            mime = MimeUtils.getMimeType(ext, "");
        }
        else {
            ext = "";
            mime = "";
        }

        final int fileType = getFileType(ext, mime);
        return (filterType == fileType);
    }

    /**
     * Resets the calendar's hour, minute and second fields to reach today's midnight, then moves
     * one day ahead, so endOfDay starts at tomorrow's midnight in seconds with daysAgo at 1.
     * createdAt is compared in seconds.
     */
    public final void buildSections(List<DownloadTask> list) {
        final DateFormat monthDayFormat = new SimpleDateFormat(getString(R.string.n9), Locale.getDefault());
        final DateFormat yearFormat = new SimpleDateFormat(getString(R.string.e_), Locale.getDefault());

        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.set(11, 0);
        todayCalendar.set(12, 0);
        todayCalendar.set(13, 0);

        final int sectionYear = todayCalendar.getTime().getYear();

        todayCalendar.add(5, 1);
        long endOfDay = todayCalendar.getTimeInMillis() / 1000L;

        int daysAgo = 1;

        sectionIndex.clear();
        sectionIndex.setTotalSize(list.size());
        final int size = list.size();

        // Walks the newest-first list. Each row older than the current day boundary steps the
        // boundary back one day at a time until it reaches the start of that row's day, and opens
        // a new section there; rows within the same day open none. After stepping, daysAgo is 0
        // for today, −1 for yesterday and lower for earlier days. A row from yesterday at 15:00
        // takes two steps, ending at −1.
        for (int index = 0; index < size; ++index) {
            final long createdAt = list.get(index).getCreatedAt();
            if (createdAt < endOfDay) {
                while (endOfDay > createdAt) {
                    endOfDay -= 86400L;
                    --daysAgo;
                }

                final String str;
                // Today and yesterday get fixed strings; any earlier day is formatted as a date.
                if (daysAgo == 0) {
                    str = getString(R.string.sk);
                }
                else if (daysAgo != -1) {
                    // Days of this year show month and day; older ones show their year too.
                    str = (new Date(endOfDay * 1000L).getYear() == sectionYear)
                            ? monthDayFormat.format(new Date(endOfDay * 1000L)) : yearFormat.format(new Date(endOfDay * 1000L));
                }
                else {
                    str = getString(R.string.u0);
                }
                sectionIndex.addSection(index, str);
            }
        }
    }

    /**
     * A position without a section yields index −1, an empty title and the whole item count as its
     * size. Otherwise size is the range end minus its start, and the position is counted from the
     * start: range {3, 7} and position 5 give size 4 and offset 2.
     */
    public final SectionInfo computeSectionInfo(int adapterPosition) {
        int i = sectionIndex.findSectionIndex(adapterPosition);
        if (i == -1) {
            int sizeNoHeaders = adapter.getItemCount();
            return new SectionInfo(-1, "", sizeNoHeaders, adapterPosition);
        }
        String title = sectionIndex.getTitle(i);
        int[] range = sectionIndex.getSectionRange(i);
        int sectionSize = range[1] - range[0];
        return new SectionInfo(i, title, sectionSize, adapterPosition - range[0]);
    }

    /**
     * Checks in a fixed order: both inputs empty gives 8, then audio/ gives 1, video/ gives 2 and
     * image/ gives 3 is skipped in favour of 7, apk or xapk gives 3, a text/ type or a listed
     * document extension gives 6, a listed archive extension gives 5, and anything else gives 8. A
     * file whose MIME type begins with video/ gets 2 even if its extension is listed later.
     */
    public final int getFileType(String extension, String mimeType) {
        if (TextUtils.isEmpty(extension) && TextUtils.isEmpty(mimeType)) {
            return 8;
        }
        if (mimeType.startsWith("audio/")) {
            return 1;
        }
        if (mimeType.startsWith("video/")) {
            return 2;
        }
        if (mimeType.startsWith("image/")) {
            return 7;
        }
        if (extension.equals("apk") || extension.equals("xapk")) {
            return 3;
        }

        // Surrounding the extension with commas matches whole entries only, so "ts" matches while
        // "s" does not match inside ",sh,".
        if (mimeType.startsWith("text/") ||
                (!extension.isEmpty() && ",mht,docx,doc,xml,xul,xls,xlsx,json,jsonld,epub,js,pdf,ppt,pptx,ts,azw,rtf,odp,ods,odt,sh,php,py,".contains("," + extension + ","))) {
            return 6;
        }

        if (!extension.isEmpty() && ",zip,gzip,tar,rar,7z,z,tgz,gtar,bz,bz2,".contains("," + extension + ",")) {
            return 5;
        }

        return 8;
    }

    /**
     * A row matches only when both its id and its kind agree: being a ManagedDownload must equal
     * isUserDownload, so equal ids coming from different sources are kept apart. The scan is
     * linear and returns the first match, or −1.
     */
    public final int indexOfItem(long id, boolean isUserDownload) {
        List<DownloadTask> items = itemList.getItems();
        int len = items.size();

        for (int i = 0; i < len; ++i) {

            boolean match = ((isUserDownload == items.get(i) instanceof ManagedDownload) && (items.get(i).getId()) == id);
            if (match) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Selection mode shows the sort and delete items and hides the pick item, and the select
     * item's label switches with the mode.
     */
    public final void updateToolbar(boolean selectionMode) {
        selectItem.setText(getString(selectionMode ? R.string.fj : R.string.y));
        sortItem.setHidden(!selectionMode);
        deleteItem.setHidden(!selectionMode);
        pickItem.setHidden(selectionMode);
        actionBar.updateItems(selectItem, sortItem, deleteItem, pickItem);
    }


    /**
     * Assumes the new row is at position 0, which is where downloadFromUrl inserts. The calendar
     * is cut back to today's midnight in seconds. If the list has fewer than two rows, or the
     * previous top row is older than that midnight, a new today section starts at 0; otherwise the
     * existing sections shift to make room for the row.
     */
    public final void updateSectionHeader() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        long startOfDay = calendar.getTimeInMillis() / 1000L;

        if (itemList.size() < 2 || itemList.get(1).getCreatedAt() < startOfDay) {
            sectionIndex.insertSection(0, getString(R.string.sk));
        }
        else {
            sectionIndex.shiftForInsert(0);
        }
    }

    /**
     * Looks up the ManagedDownload row by id and skips it when the monitor no longer has the task.
     * Posting runs the rebind on the main thread, whichever thread the monitor calls from.
     */
    public final void refreshDownload(long id) {
        if (adapter == null || fileList == null) {
            return;
        }
        int index = indexOfItem(id, true);
        if (index == -1) {
            return;
        }
        if (recentFiles.getTask(id) == null) {
            return;
        }
        fileList.post(() -> {FileBrowserFragment.this.refreshItem(index);});
    }

}
