/*
 * Lists the settings entries as menu rows and turns a row's id into either navigation to a
 * settings screen or an action: choosing a downloader, or backing up or restoring through the
 * system document picker. onAttach injects the settings store and filter engine that the
 * downloader chooser and the backup manager use, so those actions work only after attach. Backup
 * and restore open a stream on the picked document and hand it to a BackupManager built fresh for
 * each run.
 */
package app.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.widget.TitleBar;

import app.backup2.BackupManager;
import app.design.HomeFragment;
import app.device.settings.DeviceStatusFragment;
import app.download2.DownloaderSelector;
import app.di.AppAccessors;
import app.filter.FilterEngine;
import app.icons.ZipImportFragment;
import app.list.item.ItemAdapter;
import app.list.item.MenuItem;
import app.settings2.SettingsStore2;
import app.subscription.AdblockSettingsFragment;
import app.sync3.WebDavFragment;
import app.ui.fragment.ListFragment;
import app.ui.util.FragmentNav;
import app.ui.util.ToastUtils;
import app.util.LocaleUtils;
import app.util.TitleBarUtils;
import d.h.g.contract.CreateDocumentContract;
import d.h.g.list.DialogBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import mark.viaa.gp.R;

/**
 * The settings hub the menu opens: a row for each settings screen, and backup and restore of
 * settings, bookmarks and favorites as one zip file.
 */
public class FilterSettingsFragment extends ListFragment implements ItemAdapter.ItemClickListener {
    /**
     * Filled in by injection in onAttach, and null before that.
     */
    public SettingsStore2 store;
    public FilterEngine filterEngine;

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment is created; the chosen document arrives in writeBackup.
     */
    public final ActivityResultLauncher<String> backupLauncher =
            registerForActivityResult(new CreateDocumentContract("application/zip"), this::writeBackup);

    /**
     * The chosen document arrives in restoreBackup.
     */
    public final ActivityResultLauncher<String[]> restoreLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), this::restoreBackup);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection must happen before any row is tapped, because the actions use store and
        // filterEngine.
        AppAccessors.getBrowserFromContext(context).injectBookmark(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Row ids, not positions, decide the action in onItemClick, so the display order can
        // differ from id order; ids 11 to 13 are listed before 8 to 10.
        List<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(1, getString(R.string.o7)));
        items.add(new MenuItem(2, getString(R.string.o_)));
        items.add(new MenuItem(3, getString(R.string.a_)));
        items.add(new MenuItem(4, getString(R.string.ok)));
        items.add(new MenuItem(5, getString(R.string.cc)));
        items.add(new MenuItem(6, getString(R.string.webdav_sync)));
        items.add(new MenuItem(7, getString(R.string.account_sync)));
        items.add(new MenuItem(11, getString(R.string.downloader)));
        items.add(new MenuItem(12, getString(R.string.oc)));
        items.add(new MenuItem(13, getString(R.string.p2)));
        items.add(new MenuItem(8, getString(R.string.backup), getString(R.string.backup_summary)));
        items.add(new MenuItem(9, getString(R.string.restore)));
        items.add(new MenuItem(10, getString(R.string.o6)));
        ItemAdapter adapter = new ItemAdapter(items);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position, MenuItem item) {
        Class<? extends Fragment> screen;
        switch (item.getId()) {
            case 1:
                screen = MainSettingsFragment.class;
                break;
            case 2:
                screen = ListSettingsFragment.class;
                break;
            case 3:
                screen = DisplaySettingsFragment.class;
                break;
            case 4:
                screen = DeviceStatusFragment.class;
                break;
            case 5:
                screen = AdblockSettingsFragment.class;
                break;
            case 6:
                screen = WebDavFragment.class;
                break;
            case 7:
                screen = SyncFragment.class;
                break;
            case 8:
                // Suggests a file name with today's date, which the user can change in the picker.
                backupLauncher.launch("backup-" + LocaleUtils.today() + ".zip");
                return;
            case 9:
                // Only zip documents are offered for restore.
                restoreLauncher.launch(new String[]{"application/zip"});
                return;
            case 10:
                screen = AboutFragment.class;
                break;
            case 11:
                chooseDownloader();
                return;
            case 12:
                screen = HomeFragment.class;
                break;
            case 13:
                screen = ZipImportFragment.class;
                break;
            // An unknown id does nothing.
            default:
                return;
        }
        // Every screen case reaches this call; the action cases return before it.
        FragmentNav.navigate(this, screen);
    }

    /** Where a page's downloads go: this browser, Android's download manager or an installed app. */
    public final void chooseDownloader() {
        // Two parallel arrays: index 0 holds the downloader values stored in settings, and index 1
        // holds their labels.
        String[][] downloaders = DownloaderSelector.getInstance().getInstalledDownloaders(requireContext());
        // indexOf gives -1 when the saved value is not among the installed choices, which leaves
        // no choice checked.
        int checked = java.util.Arrays.asList(downloaders[0]).indexOf(store.getDownloaderApp());
        // A pick is saved at once by mapping the chosen label's index back to its value.
        DialogBuilder.with(requireContext())
                .setTitle(R.string.downloader)
                .setSingleChoiceItems(downloaders[1], checked, (parent, view, which, id) -> store.setDownloaderApp(downloaders[0][which]))
                .show();
    }

    public final BackupManager createBackupManager() {
        // Each backup or restore gets a new manager, built from the injected store and engine plus
        // the app's repository, storage and fragment access.
        return new BackupManager(requireContext(), store, AppAccessors.getRepositoryAccess(), filterEngine,
                AppAccessors.getStorageAccess().getStorage(), AppAccessors.getFragmentAccess());
    }

    /** Settings (1), bookmarks (2) and favorites (4) go into the picked file. */
    public final void writeBackup(Uri uri) {
        // A null uri, as when no document was picked, ends without a toast.
        if (uri == null) {
            return;
        }
        boolean written = false;
        try (OutputStream out = requireContext().getContentResolver().openOutputStream(uri)) {
            // 7 sets all three bits, so a backup always holds settings, bookmarks and favorites.
            written = createBackupManager().writeBackup(out, 7);
        } catch (Exception e) {
            // Any exception, whether from opening the stream or from writing, leads to the failure
            // toast instead of escaping; try-with-resources has already closed the stream.
            written = false;
        }
        ToastUtils.showToast(requireContext(), written ? R.string.backup_done : R.string.l6);
    }

    public final void restoreBackup(Uri uri) {
        if (uri == null) {
            return;
        }
        boolean restored = false;
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
            // The manager's boolean result picks which toast is shown.
            restored = createBackupManager().restoreBackup(in);
        } catch (Exception e) {
            // Any exception from opening or reading the stream counts as a failed restore.
            restored = false;
        }
        ToastUtils.showToast(requireContext(), restored ? R.string.restore_done : R.string.restore_failed);
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        TitleBarUtils.setTitleRes(titleBar, R.string.settings);
    }
}
