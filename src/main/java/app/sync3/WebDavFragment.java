/*
 * Shows a WebDAV sync settings screen as a RecyclerView list with an account card, a separator, an
 * enable toggle and a filter row, all built from the SyncingConfig held by store. Clicks are
 * routed by item class and row id to handlers. These open dialogs for the account (URL, user,
 * password, digest-auth checkbox) or for the sync filter, then write a new or changed
 * SyncingConfig back through store. After each change the rows are rebuilt and diffed into the
 * adapter. Syncing loads backups from store off the main thread and lists them in a dialog.
 */
package app.sync3;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;

import d.h.g.list.DialogBuilder;

import app.adapter.MultiTypeAdapter;

import lib.ui.common.item.ActionItem;
import lib.ui.common.item.ActionItemDelegate;
import app.list.item.CheckableDetailItem;
import app.list.item.CheckableItemDelegate;
import app.list.item.DetailItem;
import app.list.item.DetailItemDelegate;
import app.list.item.ItemActionListener;
import app.list.item.ItemBinder;
import app.list.item.MenuItemDiffCallback;
import app.list.item.SeparatorDelegate;
import app.list.item.SeparatorItem;

import d.h.g.s.overscroll.StretchEdgeEffectFactory;

import app.ui.util.ColorUtils;
import app.ui.util.ToastUtils;
import app.builder.ViewAnchor;

import io.reactivex.rxjava3.core.Single;

import app.sync.SyncController;

import app.storage.StorageConfig;
import app.storage.SyncingConfig;
import app.storage.WebDavConfig;

import app.sync2.SyncResult;

import app.view.rx.RxAdapters;

import app.util.AppUtils;
import app.util.LinkUtils;
import app.util.TimeUtils;

import app.settings2.SettingsStore2;

import app.di.AppAccessors;

import mark.viaa.gp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

public class WebDavFragment extends Fragment {

  /**
   * Holds the sync config, last sync time and backup files. Every handler reads it, so it must be
   * set before onViewCreated runs.
   */
  public SyncController store;
  public SettingsStore2 host;

  public RecyclerView recyclerView;
  /**
   * Created in onViewCreated. submitItems diffs against its current items, so it must exist before
   * any refresh.
   */
  public MultiTypeAdapter adapter;
  /** Time of the last sync request; taps within 1s of it are ignored. */
  public long lastSyncTime;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Injection runs here, before onViewCreated, whose first refreshList reads store.
    AppAccessors.getBrowserFromContext(context).injectMenu(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // ViewAnchor pairs the new RecyclerView with match-parent FrameLayout params and hands it back
    // as the whole fragment view.
    recyclerView = (RecyclerView) new ViewAnchor<>(new RecyclerView(requireContext()),
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        .getView();
    recyclerView.setEdgeEffectFactory(new StretchEdgeEffectFactory());
    recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
    return recyclerView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    // Starts empty, so the first submitItems diff reports every row as an insertion.
    adapter = new MultiTypeAdapter(Collections.emptyList());

    ActionItemDelegate actionDelegate = new ActionItemDelegate();
    actionDelegate.setConfigListener(this::onConfigClick);
    actionDelegate.setCheckNowListener(this::onCheckNowClick);
    adapter.register(ActionItem.class, actionDelegate);

    ItemBinder toggleBinder = new CheckableItemDelegate();
    // The casts select the typed listener, so each handler receives its own item class.
    toggleBinder.setActionListener((ItemActionListener<CheckableDetailItem>) this::onToggleClick);
    adapter.register(CheckableDetailItem.class, toggleBinder);

    ItemBinder detailBinder = new DetailItemDelegate();
    detailBinder.setActionListener((ItemActionListener<DetailItem>) this::onItemClick);
    adapter.register(DetailItem.class, detailBinder);

    adapter.register(SeparatorItem.class, new SeparatorDelegate());
    recyclerView.setAdapter(adapter);
    refreshList();
  }

  /** Rebuilds list: account card, separator, enable toggle, filter row. */
  public final List<Object> buildItems() {
    // Only a storage config that is a WebDavConfig counts. Any other type, or a missing config, is
    // treated as not configured.
    SyncingConfig syncConfig = store.getConfig();
    WebDavConfig webDavConfig = (syncConfig != null && syncConfig.getStorageConfig() instanceof WebDavConfig)
        ? (WebDavConfig) syncConfig.getStorageConfig() : null;

    List<Object> items = new ArrayList<>();
    boolean notConfigured = webDavConfig == null || webDavConfig.isEmpty();

    ActionItem accountItem;
    if (notConfigured) {
      String accountName = getString(R.string.pz);
      String lastSync = getString(R.string.l8);
      // The unconfigured card passes two false flags where the configured card passes a single
      // true.
      accountItem = new ActionItem(
          2,
          accountName,
          lastSync,
          ColorUtils.getTintedDrawable(requireContext(), R.drawable.cj),
          getString(R.string.pp),
          false, false);
    } else {
      long lastSyncMillis = store.getLastModified();
      String accountName;
      if (webDavConfig.getUser() != null && !webDavConfig.getUser().isEmpty()) {
        // show only the first three characters of the user name
        int toMask = Math.max(0, webDavConfig.getUser().length() - 3);
        // For example, "alice" has length 5, so toMask is 2 and the name becomes "ali**". A name
        // of three characters or fewer gives toMask 0 and is shown unchanged.
        if (toMask > 0) {
          StringBuilder masked = new StringBuilder();
          masked.append(webDavConfig.getUser().substring(0, webDavConfig.getUser().length() - toMask));
          for (int i = toMask; i > 0; i--) {
            masked.append('*');
          }
          accountName = getString(R.string.q0, masked.toString());
        } else {
          accountName = getString(R.string.q0, webDavConfig.getUser());
        }
      } else {
        accountName = getString(R.string.pz);
      }
      // A stored time of 0 means no sync is recorded. Any other value is shown relative to now.
      String lastSync = lastSyncMillis == 0
          ? getString(R.string.i0)
          : getString(R.string.q1, TimeUtils.getTimeAgo(requireContext(), lastSyncMillis));
      accountItem = new ActionItem(
          2,
          accountName,
          lastSync,
          ColorUtils.getTintedDrawable(requireContext(), R.drawable.cj),
          getString(R.string.pp),
          true);
    }
    // Row ids 2, 3 and 4 are what onToggleClick and onItemClick check to route clicks.
    items.add(accountItem);
    items.add(new SeparatorItem(getString(R.string.c4)));
    // The switch reflects isEnabled and also receives notConfigured, as the filter row does.
    items.add(new CheckableDetailItem(3, getString(R.string.c4), null,
        syncConfig != null && syncConfig.isEnabled(), notConfigured));

    // Mode bits 0x40, 0x10 and 0x20 map to labels in the same order as the filter dialog items. A
    // mode of zero or below gives the fallback text.
    int mode = syncConfig == null ? 0 : syncConfig.getMode();
    String[] mappings = new String[5];
    int index = 0;
    if (mode > 0) {
      if ((mode & 0x40) == 0x40) {
        mappings[index++] = getString(R.string.ps);
      }
      if ((mode & 0x10) == 0x10) {
        mappings[index++] = getString(R.string.pr);
      }
      if ((mode & 0x20) == 0x20) {
        mappings[index++] = getString(R.string.pu);
      }
    }
    String filterLabel = getString(R.string.pq);
    String filterDetail = index == 0
        ? getString(R.string.pt)
        : String.join(getString(R.string.el), Arrays.copyOf(mappings, index));
    items.add(new DetailItem(4, filterLabel, filterDetail, notConfigured));
    return items;
  }

  public final void refreshList() {
    submitItems(buildItems());
  }

  public final void onToggleClick(View view, int adapterPosition, CheckableDetailItem item) {
    if (item.getId() != 3) return;
    SyncingConfig syncConfig = store.getConfig();
    // Without a config there is nothing to save, so the switch is left as it was.
    if (syncConfig == null) return;
    // Flips the item in place and saves, then redraws only this row instead of rebuilding the
    // list.
    item.setChecked(!item.isChecked());
    syncConfig.setEnabled(item.isChecked());
    store.setConfig(syncConfig);
    adapter.notifyItemChanged(adapterPosition);
  }

  public final void onItemClick(View view, int adapterPosition, DetailItem item) {
    if (item.getId() != 4) return;
    showFilterDialog(false);
  }

  private void onConfigClick(View view, int adapterPosition, ActionItem item) {
    showConfigDialog();
  }

  private void onCheckNowClick(View view, int adapterPosition, ActionItem item) {
    triggerSync();
  }

  /**
   * Lets the user choose what to sync; optionally syncs once the choice is saved.
   */
  public final void showFilterDialog(boolean syncAfter) {
    SyncingConfig syncConfig = store.getConfig();
    if (syncConfig == null) return;

    int mode = syncConfig.getMode();
    // Dialog indices 0, 1 and 2 stand for bits 0x40, 0x10 and 0x20, and saveFilter applies the
    // inverse mapping. Mode 0x30, for example, preselects items 1 and 2.
    int[] selected = new int[3];
    int count = 0;
    if ((mode & 0x40) == 0x40) selected[count++] = 0;
    if ((mode & 0x10) == 0x10) selected[count++] = 1;
    if ((mode & 0x20) == 0x20) selected[count++] = 2;

    // The config read above is captured by the OK callback, so saveFilter copies that snapshot
    // even if store changed while the dialog was open.
    DialogBuilder.with(requireContext())
        .setMessage(this.getString(R.string.pq))
        .setMultiChoiceItems(
            new String[]{
                this.getString(R.string.ps),
                this.getString(R.string.pr),
                this.getString(R.string.pu)},
            Arrays.copyOf(selected, count))
        .setNeutralButton(android.R.string.ok,
            (dialog, callback) -> saveFilter(syncConfig, syncAfter, dialog, callback))
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }

  public final void showConfigDialog() {
    SyncingConfig syncConfig = store.getConfig();
    StorageConfig existing = syncConfig == null ? null : syncConfig.getStorageConfig();
    // With no WebDAV config yet, a fresh one is offered. When AppUtils.isChinese() is true, it
    // starts with a preset server URL and empty credentials.
    WebDavConfig webDavConfig = (existing instanceof WebDavConfig)
        ? (WebDavConfig) existing
        : (AppUtils.isChinese()
            ? new WebDavConfig("https://dav.jianguoyun.com/dav/", "", "", false)
            : new WebDavConfig());

    // The password field always opens empty. Its hint only tells whether a password is already
    // stored, and saveConfig keeps the old one if the field is left blank.
    DialogBuilder builder = DialogBuilder.with(requireContext())
        .setMessage(this.getString(R.string.tr))
        .addEditText(1, webDavConfig.getUrl(),
            this.getString(R.string.ib), InputType.TYPE_CLASS_TEXT)
        .addEditText(2, webDavConfig.getUser(),
            this.getString(R.string.ic), InputType.TYPE_CLASS_TEXT)
        .addEditText(3, "",
            this.getString(TextUtils.isEmpty(webDavConfig.getPassword())
                ? R.string.i9
                : R.string.i_),
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
        .setCheckBox(this.getString(R.string.ts), webDavConfig.isDigestAuth())
        .setNeutralButton(android.R.string.ok,
            (dialog, callback) -> saveConfig(webDavConfig, syncConfig, dialog, callback))
        .setNegativeButton(android.R.string.cancel, null);

    // The documentation button is added only under the same locale check as the preset URL.
    if (AppUtils.isChinese()) {
      builder.setPositiveButton(R.string.i5,
          view -> this.openDocs(view));
    }
    builder.show();
  }

  private void saveFilter(SyncingConfig syncConfig, boolean syncAfter, View dialogContent,
      DialogBuilder.ActionDialogCallback callback) {
    // map the chosen items to the sync flags
    int mode = 0;
    // Every selected index turns on its bit, and no selection leaves mode at 0. The new mode
    // replaces the old one whole, so no earlier bits carry over.
    if (callback.selectedItems != null && callback.selectedItems.length > 0) {
      for (int item : callback.selectedItems) {
        if (item == 0) mode |= 0x40;
        else if (item == 1) mode |= 0x10;
        else if (item == 2) mode |= 0x20;
      }
    }
    // Saves a copy of the snapshot with the new mode rather than changing the object the dialog
    // captured.
    SyncingConfig updated = new SyncingConfig(syncConfig);
    updated.setMode(mode);
    store.setConfig(updated);
    refreshList();
    // The follow-up sync runs only when something was chosen, and it passes through the one-second
    // check in triggerSync again.
    if (syncAfter && mode > 0) triggerSync();
  }

  private void saveConfig(WebDavConfig existing, SyncingConfig syncConfig,
      View dialogContent, DialogBuilder.ActionDialogCallback callback) {
    // Inputs 0 and 1 are compared with the stored URL and user. A change in either counts as a new
    // account.
    boolean credentialsChanged = !Objects.equals(existing.getUrl(), callback.inputs[0])
        || !Objects.equals(existing.getUser(), callback.inputs[1]);
    String password = callback.inputs[2];
    // Example: the same URL and user with an empty password field keep the stored password. After
    // a URL change, the typed value is used even when it is empty.
    if (!credentialsChanged && (password == null || password.isEmpty())) {
      password = existing.getPassword();
    }
    WebDavConfig updated = new WebDavConfig(
        callback.inputs[0],
        callback.inputs[1],
        password,
        callback.checked);

    String configId;
    // An unchanged account keeps its id. A changed or first account gets four random letters.
    if (syncConfig != null && !credentialsChanged) {
      configId = syncConfig.getId();
    } else {
      configId = randomSuffix();
    }
    // a changed account always gets an id different from the old one
    if (credentialsChanged && syncConfig != null) {
      // Draws again until the id differs from the old one. With 26^4 = 456976 possible ids, this
      // rarely loops more than once.
      while (syncConfig.getId().equals(configId)) {
        configId = randomSuffix();
      }
    }
    // A new config starts from the flag value 113, while an existing one keeps its flags.
    int flags = syncConfig == null
        ? 113
        : syncConfig.getFlags();
    SyncingConfig saved = new SyncingConfig(configId, 1, flags, updated);
    store.setConfig(saved);
    // Rebuilds all rows, like refreshList, so the account card shows the new user.
    submitItems(buildItems());
  }

  private void openDocs(View anchor) {
    LinkUtils.openUrl(requireContext(), "https://docs.example/zh-cn/docs/webdav-sync.html");
  }

  /** Random id of four lowercase letters. */
  public final String randomSuffix() {
    StringBuilder out = new StringBuilder();
    // Draws four indices in 0..25 from a new Random on each call, giving ids such as "kqwz".
    Random random = new Random();
    for (int i = 0; i < 4; i++) {
      out.append("abcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(26)));
    }
    return out.toString();
  }

  public final void submitItems(List<Object> items) {
    // The diff must be taken against the adapter's old items before setItems replaces them.
    // Afterwards it would compare the new list with itself and dispatch no changes.
    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
        new MenuItemDiffCallback(adapter.getItems(), items));
    adapter.setItems(items);
    diffResult.dispatchUpdatesTo(adapter);
  }

  public final void triggerSync() {
    if (store.getConfig() == null) return;
    long now = System.currentTimeMillis();
    // Calls less than 1000 ms after the last accepted one are dropped. The time is recorded before
    // the mode check, so opening the filter dialog also counts as a sync request.
    if (now - lastSyncTime < 1000) return;
    lastSyncTime = now;
    // With no sync bits set, the filter dialog opens with syncAfter true, and saveFilter calls
    // back here once a choice is saved.
    if (store.getConfig().getMode() == 0) {
      showFilterDialog(true);
      return;
    }
    // Backups load on the io scheduler and are shown on the main thread. The subscription is bound
    // to the view lifecycle owner through RxAdapters, and errors are only logged.
    Single.fromCallable(this::loadBackups)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .to(RxAdapters.fromFlowable(getViewLifecycleOwner()))
        .subscribe(this::showBackupList, Timber::w);
  }

  private List loadBackups() {
    return store.getFiles(true);
  }

  private void showBackupList(List backups) {
    // An empty result shows a toast and rebuilds the rows, so the card reflects the current config
    // and last sync time.
    if (backups.isEmpty()) {
      ToastUtils.showToast(requireContext(), getString(R.string.pw));
      refreshList();
      return;
    }
    StringBuilder message = new StringBuilder();
    Iterator iterator = backups.iterator();
    // Each element is cast to SyncResult and described on its own line. trim drops the final
    // newline.
    while (iterator.hasNext()) {
      message.append(((SyncResult) iterator.next()).describe());
      message.append("\n");
    }
    ToastUtils.showMessageDialog(requireContext(), getString(R.string.px), message.toString().trim());
  }
}
