/*
 * Lets the user view, add, edit, enable, disable, delete and refresh filter subscriptions, and
 * choose the automatic refresh interval. The subscriptions list is the working copy: edits change
 * it, redraw the rows through buildItems and updateList or notifyItemChanged, and set dirty.
 * saveIfDirty then writes the list to the store in the background, on pause or when a check
 * finishes. store and settings are injected in onAttach and must be present before onViewCreated.
 * Downloads run on the io scheduler and report list positions back on the main thread.
 */
package app.subscription;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.valmeno.support.widget.TitleBar;

import app.web.url.UrlUtils;
import app.filter.FilterEngine;
import app.log.CacheUtils;
import app.log.PathKeys;
import app.filter.rule.RuleList;
import d.h.g.list.DialogBuilder;
import app.adapter.MultiTypeAdapter;
import app.list.item.DetailItem;
import app.list.item.DetailItemDelegate;
import app.list.item.ItemActionListener;
import app.list.item.ItemBinder;
import app.list.item.SeparatorDelegate;
import app.list.item.SeparatorItem;
import app.ui.util.ThemeUtils;
import app.ui.util.FragmentNav;
import app.ui.util.ToastUtils;
import app.ui.util.ViewUtil;
import app.ui.fragment.ListFragment;
import app.util.CacheUtil;
import app.util.FileUtils;
import app.util.LocaleUtils;
import app.util.TitleBarUtils;
import app.util.AsyncTasks;
import app.settings2.SettingsStore2;
import app.di.AppAccessors;
import app.ui.listitem.ClickableItemBinder;
import app.ui.listitem.DownloadItemBinder;
import app.ui.listitem.ItemClickListener;
import app.ui.listitem.ItemLongClickListener;
import app.ui.listitem.TaskDiffCallback;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import mark.viaa.gp.R;
import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

public class SubscriptionFragment extends ListFragment {
    public MultiTypeAdapter adapter;
    /**
     * True while a checkUpdates run is in progress, so a second run does not start.
     */
    public boolean checking = false;
    /**
     * Set by every change to the list or to an entry; saveIfDirty clears it when it starts a save.
     */
    public boolean dirty = false;
    /**
     * Set by SubscriptionFragmentInjector, as is settings.
     */
    public FilterEngine store;
    public List<RuleList> subscriptions;
    public SettingsStore2 settings;

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        TitleBarUtils.setTitleRes(titleBar, R.string.he);

        // The first item opens the add flow. The second runs a refresh of all enabled entries, and
        // its id comes from generateViewId.
        titleBar.addMenuItem(TitleBar.MenuItem.fromResources(requireContext(), R.drawable.b7, R.string.a8), this::onAddClicked);
        titleBar.addMenuItem(new TitleBar.MenuItem(ViewUtil.generateViewId(), 0, null, getString(R.string.t2)), this::onCheckClicked);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills store and settings, which reloadSubscriptions needs during onViewCreated.
        AppAccessors.getBrowserFromContext(context).injectService(this);
    }

    @Override
    public void onPause() {
        // Saving before super.onPause writes pending edits each time the fragment leaves the
        // foreground.
        saveIfDirty();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        subscriptions = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        
        // Starts with no rows, so the first updateList diff inserts every row.
        adapter = new MultiTypeAdapter(Collections.emptyList());
        ItemBinder detailDelegate = new DetailItemDelegate();
        // Header rows send clicks to onHeaderClicked. Subscription rows toggle on click and open
        // the action menu on long click.
        detailDelegate.setActionListener((ItemActionListener<DetailItem>) this::onHeaderClicked);
        adapter.register(DetailItem.class, detailDelegate);
        adapter.register(SeparatorItem.class, new SeparatorDelegate());
        ClickableItemBinder itemMapper = new DownloadItemBinder();
        itemMapper.setClickListener((ItemClickListener<RuleList>) this::onToggleItem);
        itemMapper.setLongClickListener((ItemLongClickListener<RuleList>) this::onItemLongClick);
        adapter.register(RuleList.class, itemMapper);
        recyclerView.setAdapter(adapter);

        reloadSubscriptions();
    }

    public final void reloadSubscriptions() {
        subscriptions.clear();
        // While no subscription list is saved, the built-in list for the current locale is shown
        // instead of the stored subscriptions.
        subscriptions.addAll(store.isUnsaved() ?
                PathKeys.load(FileUtils.getSubscribedFile(requireContext()), LocaleUtils.getLocale(requireContext())) :
                store.getSubscriptions());
        updateList(buildItems());
    }

    /**
     * Id 1 starts a refresh. Any other id opens the interval dialog, and that includes the id 2
     * header from buildItems.
     */
    private void onHeaderClicked(View itemView, int position, DetailItem item) {
        if (item.getId() == 1) {
            checkUpdates();
        } else {
            showFilterDialog(item, position);
        }
    }

    /**
     * Rejects an invalid URL, then rejects a URL another entry already uses, then either replaces
     * the edited entry in its slot or appends the new one.
     */
    private void onEditConfirmed(final RuleList rule, boolean newItem, View v, DialogBuilder.ActionDialogCallback cb) {
        final String url = cb.inputs[0];
        if (!UrlUtils.isValidUrl(url)) {
            ToastUtils.showToast(requireContext(), R.string.td);
            return;
        }

        // Null when adding, so the duplicate check below cannot excuse a match.
        String oldUrl = rule == null ? null : rule.getUrl();

        // When editing, the existing object is changed and put back at its index.
        RuleList item = rule;
        if (newItem) {
            item = new RuleList();
            // A new entry gets a random UUID file name under the filters path, and that path is
            // later passed to the refresh download.
            item.setPath(FileUtils.getFiltersPath(requireContext(), UUID.randomUUID() + ".txt"));
        }

        String newUrl = UrlUtils.normalizeUrl(url);
        // Another entry with the URL is a duplicate; an edit keeping its own URL is not. Matching
        // ignores case.
        if (indexOfUrl(newUrl) >= 0 && !newUrl.equalsIgnoreCase(oldUrl)) {
            ToastUtils.showToast(requireContext(), R.string.hc);
            return;
        }
        // For a new entry oldUrl is null, indexOfUrl returns -1, and the entry is appended.
        int index = indexOfUrl(oldUrl);
        item.setUrl(newUrl);
        if (index < 0) {
            subscriptions.add(item);
        } else {
            subscriptions.set(index, item);
        }

        updateList(buildItems());
        dirty = true;
    }

    public final void showEditDialog(final int index, final RuleList item) {
        boolean newItem = index < 0 || item == null;
        DialogBuilder dialog = DialogBuilder.with(requireContext())
                .setTitle(newItem ? R.string.b2 : R.string.gc);
        dialog.addEditText(1, newItem ? "https://" : item.getUrl(), R.string.ib, 3)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (v, cb) -> onEditConfirmed(item, newItem, v, cb))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void onItemMenuChosen(final RuleList sub, final int index,
                                  AdapterView<?> parent, View view, int which, long id) {
        // The value of which is the position in the label array built in onItemLongClick. Case 0
        // opens PathListFragment on the entry's file, 1 refreshes this entry alone, 2 edits it, 3
        // copies its URL, and 4 asks to delete it.
        switch (which) {
        case 0:
            FragmentNav.navigate(this, PathListFragment.class, PathListFragment.newArguments(sub.getPath(), sub.getTitle()));
            break;
        case 1:
            ToastUtils.showToast(requireContext(), R.string.g3);
            // checkSingle already subscribes on io. The result comes back on the main thread and
            // is bound to the view lifecycle.
            checkSingle(sub)
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
                    .subscribe(this::onRefreshResult, Timber::e);
            break;
        case 2:
            showEditDialog(index, sub);
            break;
        case 3:
            ToastUtils.copyText(requireContext(), sub.getUrl(), R.string.sa);
            break;
        case 4:
            // Falls back to the URL's host when the entry has no title.
            String title = sub.getTitle() != null ? sub.getTitle() : UrlUtils.getHostOrEmpty(sub.getUrl());
            ToastUtils.showConfirmDialog(requireContext(), getString(R.string.t), getString(R.string.ej, title),
                    (v, cb) -> onDeleteConfirmed(sub, v, cb));
            break;
        default:
            break;
        }
    }

    private void onRefreshResult(int index) {
        // -1 means the refresh reported no change, or the entry is no longer in the list.
        if (index < 0) {
            return;
        }
        dirty = true;
        updateList(buildItems());
    }

    /**
     * The dialog preselects the interval currently stored.
     */
    public final void showFilterDialog(final DetailItem item, final int position) {
        DialogBuilder.with(requireContext())
                .setTitle(R.string.t5)
                .setSingleChoiceItems(R.array.n, getFilterIndex(), (parent, view, which, id) -> onFilterChosen(item, position, parent, view, which, id))
                .show();
    }

    private void onFilterChosen(DetailItem item, int position, AdapterView<?> parent, View view, int which, long id) {
        // The value of which picks a day count converted to milliseconds. For example, which 3
        // stores 7 * 24 * 3600 * 1000 = 604800000. The largest choice, 15 days (1296000000), still
        // fits in an int.
        int[] values = {0, 1, 3, 7, 15};
        settings.setInterval("filter_subscriptions", values[which] * 24 * 3600 * 1000);
        // The subtitle is recomputed from the stored value through getFilterIndex, not from which.
        item.setSubtitle(ThemeUtils.getArrayItem(requireContext(), R.array.n, getFilterIndex()));
        adapter.notifyItemChanged(position);
    }

    private void onDeleteConfirmed(RuleList item, View v, DialogBuilder.ActionDialogCallback cb) {
        // Finds the entry's current position by URL. If no entry has that URL, nothing changes.
        int index = indexOfUrl(item.getUrl());
        if (index < 0) {
            return;
        }
        subscriptions.remove(index);
        // Removes the entry's file on disk along with the list entry.
        CacheUtil.deleteRecursively(new File(item.getPath()));
        dirty = true;
        updateList(buildItems());
    }

    private void onCheckClicked(View v) {
        checkUpdates();
    }

    /**
     * Changes only this row, without rebuilding the list. Saving waits for saveIfDirty.
     */
    public final void onToggleItem(View v, int position, RuleList item) {
        dirty = true;
        item.setEnabled(!item.isEnabled());
        adapter.notifyItemChanged(position);
    }

    public final boolean onItemLongClick(View view, int position, final RuleList item) {
        DialogBuilder.with(requireContext())
                .setItems(new String[]{
                        getString(R.string.ag),
                        getString(R.string.t2),
                        getString(R.string.y),
                        getString(R.string.o),
                        getString(R.string.t),
                }, (parent, v, which, ex) -> onItemMenuChosen(item, position, parent, v, which, ex))
                .showAt(view);
        // The long click is consumed, so releasing it does not also toggle the subscription.
        return true;
    }

    private void onAddClicked(View v) {
        loadCandidates();
    }

    public final void loadCandidates() {
        // Candidates are the built-in list for the current locale, minus entries already present
        // according to List.contains.
        io.reactivex.rxjava3.core.Observable.fromIterable(PathKeys.load(FileUtils.getSubscribedFile(requireContext()), LocaleUtils.getLocale(requireContext())))
                .filter(this::isNotSubscribed)
                .toList()
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
                .subscribe(this::showCandidateDialog, Timber::e);
    }

    private boolean isNotSubscribed(RuleList item) {
        return !subscriptions.contains(item);
    }

    private void showCandidateDialog(final List<RuleList> candidates) {
        int count = candidates.size();
        // With no candidates left, the manual URL dialog opens directly. Otherwise the extra last
        // row offers manual entry.
        if (count == 0) {
            showEditDialog(-1, null);
            return;
        }
        final String[] items = new String[count + 1];
        for (int i = 0; i < count; i++) {
            items[i] = candidates.get(i).getTitle();
        }
        items[count] = getString(R.string.dz);

        DialogBuilder.with(requireContext())
                .setTitle(R.string.b2)
                .setItems(items, (parent, view, which, id) -> onCandidatePicked(count, candidates, parent, view, which, id))
                .show();
    }

    private void onCandidatePicked(int count, List<RuleList> candidates, AdapterView<?> parent, View v, int item, long id) {
        // Index count is the extra last row, so any index at or past it means manual entry.
        if (item >= count) {
            showEditDialog(-1, null);
        } else {
            int index = subscriptions.size();
            subscriptions.add(candidates.get(item));
            updateList(buildItems());
            dirty = true;
        }
    }

    public final void checkUpdates() {
        // Guards against overlapping runs; the flag is cleared in onCheckFinished, in onCheckError or
        // when no enabled entries exist.
        if (checking) {
            return;
        }
        checking = true;

        // Only enabled entries are checked.
        final List<RuleList> items = new ArrayList<>();
        for (RuleList item : subscriptions) {
            if (item.isEnabled()) {
                items.add(item);
            }
        }
        if (items.size() == 0) {
            checking = false;
            return;
        }
        // The time is recorded when the run starts, before any download finishes.
        settings.setLastUpdateTime("filter_subscriptions", System.currentTimeMillis());
        ToastUtils.showToast(requireContext(), R.string.g3);

        // flatMap with checkSingle's io scheduling lets the entries download concurrently. Only
        // non-negative positions reach onCheckResult, and onCheckFinished runs once after all of
        // them. The run is bound to the fragment's lifecycle, not the view's.
        io.reactivex.rxjava3.core.Observable.fromIterable(items)
                .flatMap(this::checkSingle)
                .filter(index -> index >= 0)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onCheckResult, this::onCheckError, this::onCheckFinished);
    }

    private void onCheckError(Throwable e) {
        Timber.e(e);
        checking = false;
    }

    /**
     * Emits the entry's list position after a successful refresh and update, or -1 otherwise. The
     * position is looked up by URL after the download, so it is also -1 if the entry was removed
     * meanwhile.
     */
    public final io.reactivex.rxjava3.core.Observable<Integer> checkSingle(RuleList item) {
        return io.reactivex.rxjava3.core.Observable.just(item)
                .map(sub -> {
                    if (CacheUtils.refresh(sub.getUrl(), sub.getPath())) {
                        CacheUtils.update(sub);
                        return indexOfUrl(sub.getUrl());
                    }
                    return -1;
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
    }

    private void onCheckResult(int index) {
        // Any success rebuilds all rows, so the index itself is not used.
        dirty = true;
        updateList(buildItems());
    }

    private void onCheckFinished() {
        // dirty may also be set by edits made before the check, which shows the toast as well.
        if (dirty) {
            ToastUtils.showToast(requireContext(), R.string.t4);
        }
        saveIfDirty();
        checking = false;
    }

    public final void updateList(final List<Object> items) {
        // setItems must come before dispatchUpdatesTo, so the adapter reports the new counts while
        // the diff's changes are applied.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new TaskDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        result.dispatchUpdatesTo(adapter);
        setShowingEmpty(items.isEmpty());
    }

    /**
     * When subscriptions exist, the rows are the interval header (id 2) at 0, a separator at 1,
     * and then each entry, so entry i sits at adapter position i + 2. With none, no rows are built
     * and the empty state shows.
     */
    public final List<Object> buildItems() {
        List<Object> items = new ArrayList<>();
        boolean show = subscriptions.size() > 0;
        if (show) {
            items.add(0, new DetailItem(
                    2,
                    getString(R.string.t5),
                    ThemeUtils.getArrayItem(requireContext(), R.array.n, getFilterIndex())));
            items.add(1, new SeparatorItem(getString(R.string.he)));
        }
        items.addAll(subscriptions);
        return items;
    }

    /**
     * Picks the largest choice not above the stored value. For example, 5 days (432000000 ms)
     * passes 0, 1 and 3 days but not 7, giving index 2. Anything under one day gives 0.
     */
    public final int getFilterIndex() {
        long filter = settings.getInterval("filter_subscriptions");

        // Interval choices in days; picks the largest one not above the stored value
        int[] values = {0, 1, 3, 7, 15};
        int index = 0;
        for (int i = 0; i < values.length; i++) {
            if (filter >= values[i] * 24 * 3600 * 1000) {
                index = i;
            }
        }
        return index;
    }

    public final void saveIfDirty() {
        if (dirty) {
            // Clearing the flag first means an edit made during the background save sets it again
            // and triggers another save.
            dirty = false;
            AsyncTasks.execute(this::saveSubscriptions);
        }
    }

    /**
     * Runs on an AsyncTasks worker. It writes the list to the store and then records the store's
     * rule count.
     */
    private void saveSubscriptions() {
        store.updateSubscriptions(subscriptions);
        settings.setFilterCount(store.getRuleCount());
    }

    /**
     * A null or empty URL gives -1. Otherwise the first case-insensitive match wins.
     */
    public final int indexOfUrl(final String url) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        for (int i = 0, size = subscriptions.size(); i < size; i++) {
            if (url.equalsIgnoreCase(subscriptions.get(i).getUrl())) {
                return i;
            }
        }
        return -1;
    }
}
