/*
 * Lists per-site allow and deny entries under a global switch and an add row, backed by
 * SitePermissionViewModel. The view model is obtained in onCreate. onViewCreated registers one
 * delegate per item type, subscribes to the view model's global-state and site-list LiveData, and
 * then calls load. A change in either stream rebuilds the whole item list from the latest values
 * of both and diffs it into the adapter. Row clicks open dialogs that call setPermission,
 * removeSite or setGlobalEnabled on the view model, and these calls publish new LiveData values
 * that come back through the same observers.
 */
package app.device.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;

import com.valmeno.support.widget.TitleBar;

import d.h.g.list.DialogBuilder;
import app.adapter.MultiTypeAdapter;
import app.list.item.DetailItem;
import app.list.item.DetailItemDelegate;
import app.list.item.CheckableDetailItem;
import app.list.item.CheckableItemDelegate;
import app.list.item.IconItem;
import app.list.item.ItemActionListener;
import app.list.item.ItemBinder;
import app.list.item.MenuItemDiffCallback;
import app.list.item.OptionItemBinder;
import app.list.item.SeparatorDelegate;
import app.list.item.SeparatorItem;
import app.ui.util.ColorUtils;

import app.wordlist.store.WordFilter;
import app.ui.fragment.ListFragment;
import app.util.TitleBarUtils;
import app.di.AppAccessors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.viaa.gp.R;

public class SitePermissionFragment extends ListFragment {
    public MultiTypeAdapter adapter;
    public SitePermissionViewModel viewModel;

    // lifecycle-methods

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts empty; the first real rows arrive through the LiveData observers, and
        // submitItems diffs against whatever adapter.getItems() holds.
        adapter = new MultiTypeAdapter(Collections.emptyList());

        ItemBinder detailDelegate = new DetailItemDelegate();
        detailDelegate.setActionListener((ItemActionListener<DetailItem>) this::onItemClicked);
        adapter.register(DetailItem.class, detailDelegate);

        ItemBinder optionDelegate = new OptionItemBinder();
        optionDelegate.setActionListener((ItemActionListener<IconItem>) this::onAddClicked);
        adapter.register(IconItem.class, optionDelegate);

        // Separators are headers only and get no click listener.
        adapter.register(SeparatorItem.class, new SeparatorDelegate());

        ItemBinder switchDelegate = new CheckableItemDelegate();
        switchDelegate.setActionListener((ItemActionListener<CheckableDetailItem>) this::onGlobalSwitched);
        adapter.register(CheckableDetailItem.class, switchDelegate);

        recyclerView.setAdapter(adapter);

        // Observers are attached before load, so the values load sets on both LiveData turn
        // straight into list updates for this view.
        observeData();
        viewModel.load();
    }

    @Override public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, getString(R.string.cc));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate and scoped to this fragment, so it outlives a view recreation;
        // onViewCreated relies on it already being non-null.
        viewModel = new ViewModelProvider(this, AppAccessors.getViewModelAccess())
                .get(SitePermissionViewModel.class);
    }

    public final void observeData() {
        // Tying observers to the view lifecycle owner removes them when the view is destroyed, so
        // recreating the view does not stack duplicate subscriptions.
        viewModel.getGlobalEnabledData().observe(getViewLifecycleOwner(),
                this::onGlobalChanged);
        viewModel.getPermissionsData().observe(getViewLifecycleOwner(),
                this::onPermissionsChanged);
    }

    private void onGlobalChanged(Boolean enabled) {
        // The Boolean is unboxed into buildItems; the view model only ever sets this LiveData from
        // primitive boolean values.
        submitItems(buildItems(enabled, viewModel.getPermissions()));
    }

    private void onPermissionsChanged(WordFilter permissions) {
        submitItems(buildItems(viewModel.isGlobalEnabled(), permissions));
    }

    private void onItemClicked(View view, int position, DetailItem item) {
        showSiteDialog(item.getLabel());
    }

    private void onAddClicked(View view, int position, IconItem item) {
        showAddDialog();
    }

    private void onGlobalSwitched(View view, int position, CheckableDetailItem item) {
        // This sends the opposite of the row's current state and does not flip the row itself; the
        // row updates when the new global value is published and the list is rebuilt.
        viewModel.setGlobalEnabled(!item.isChecked());
    }

    public final void showSiteDialog(String title) {
        // A row without a label has no site to edit, so no dialog is shown.
        if (title == null || title.isEmpty()) {
            return;
        }

        // Choice 0 is preselected when the site counts as allowed and choice 1 otherwise; before
        // load has built the filter, isAllowed falls back to the global state.
        int select = viewModel.isAllowed(title) ? 0 : 1;
        DialogBuilder.with(requireContext())
                .setTitle(title)
                .setSingleChoiceItems(new String[] {
                        getString(R.string.li),
                        getString(R.string.lf),
                }, select, (dialog, listView, which, id) ->
                        onPermissionChoiceSelected(title, dialog, listView, which, id))
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.t, v -> onRemoveClicked(title, v))
                .show();
    }

    private void onPermissionChoiceSelected(String title,
            AdapterView<?> dialog, View listView, int which, long id) {
        // Index 0 maps to allow = true, and any other index maps to false.
        viewModel.setPermission(title, which == 0);
    }

    public final void showAddDialog() {
        // The global state is captured when the dialog opens, and both the message and the stored
        // value use this snapshot even if the switch changes before confirm.
        final boolean allow = viewModel.isGlobalEnabled();
        DialogBuilder.with(requireContext())
                .setTitle(R.string.b6)
                .setMessage(getString(allow ? R.string.az : R.string.b0))
                .addEditText("", "www.example.com", 1)
                .setPositiveButton(android.R.string.ok, (dialog, callback) ->
                        onConfirmPermission(allow, dialog, callback))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void onConfirmPermission(boolean allow, View dialog, DialogBuilder.ActionDialogCallback callback) {
        final String text = callback.inputs[0];
        // The site is stored with the opposite of the global state: with the switch on, a new site
        // gets allow = false, and with it off it gets allow = true.
        viewModel.setPermission(text, !allow);
    }

    private void onRemoveClicked(String title, View v) {
        viewModel.removeSite(title);
    }

    // helper-methods

    public final List<Object> buildItems(boolean enabled, WordFilter permissions) {
        // The row order is fixed: the switch with id 1, the add row with id 2, then an optional
        // allow section and an optional deny section. Site rows use the label's hashCode as id, so
        // the same site gets the same id on every rebuild.
        List<Object> items = new ArrayList<>();
        items.add(new CheckableDetailItem(1, getString(R.string.cc), enabled));
        items.add(new IconItem(2, getString(R.string.b6),
                ColorUtils.getTintedDrawable(requireContext(), R.drawable.b7)));
        // permissions is null until the view model's load has run, so only the two fixed rows are
        // shown.
        if (permissions == null) {
            return items;
        }

        // Each section, including its header, is added only when its list is non-null and
        // non-empty.
        if (permissions.getWhitelist() != null && !permissions.getWhitelist().isEmpty()) {
            items.add(new SeparatorItem(getString(R.string.lf)));
            for (String title : permissions.getWhitelist()) {
                items.add(new DetailItem(title.hashCode(), title));
            }
        }

        if (permissions.getBlacklist() != null && !permissions.getBlacklist().isEmpty()) {
            // The header text for this section depends on the global state: R.string.li when
            // enabled, R.string.gs when not.
            items.add(new SeparatorItem(getString(enabled ? R.string.li : R.string.gs)));
            for (String title : permissions.getBlacklist()) {
                items.add(new DetailItem(title.hashCode(), title));
            }
        }

        return items;
    }

    public final void submitItems(List<Object> items) {
        // The diff must be computed against the adapter's old list before setItems replaces it; if
        // the steps were swapped, the new list would be compared with itself and no change would
        // be dispatched.
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new MenuItemDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        result.dispatchUpdatesTo(adapter);
    }
}
