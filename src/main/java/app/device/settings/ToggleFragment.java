/*
 * Shows a screen for one on/off setting: a checkable switch row, an add row, and whitelist and
 * blacklist sections of hosts, all taken from ToggleViewModel. The view model is created in
 * onCreate. onViewCreated registers one binder per row type, observes enabledState and
 * filterState, and then calls load. Either stream rebuilds the full row list and diffs it into the
 * adapter. Dialogs and the switch send changes to the view model, and the screen redraws only
 * through the LiveData those changes republish.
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

import app.list.item.CheckableDetailItem;
import app.list.item.CheckableItemDelegate;
import app.list.item.DetailItem;
import app.list.item.DetailItemDelegate;
import app.list.item.IconItem;
import app.list.item.ItemActionListener;
import app.list.item.ItemBinder;
import app.list.item.MenuItemDiffCallback;
import app.list.item.OptionItemBinder;
import app.list.item.SeparatorDelegate;
import app.list.item.SeparatorItem;

import app.ui.fragment.ListFragment;
import app.ui.util.ColorUtils;
import app.util.TitleBarUtils;
import app.di.AppAccessors;
import app.wordlist.store.WordFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.viaa.gp.R;

public class ToggleFragment extends ListFragment {
    /**
     * Assigned in onCreate, before onViewCreated and the handlers use it.
     */
    public ToggleViewModel viewModel;
    public MultiTypeAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MultiTypeAdapter(Collections.emptyList());
        ItemBinder binder = new DetailItemDelegate();
        binder.setActionListener((ItemActionListener<DetailItem>) (v, position, item) -> {
            onItemClick(v, position, item);
        });
        adapter.register(DetailItem.class, binder);
        binder = new OptionItemBinder();
        binder.setActionListener((ItemActionListener<IconItem>) (v, position, item) -> {
            onAboutClick(v, position, item);
        });
        adapter.register(IconItem.class, binder);
        adapter.register(SeparatorItem.class, new SeparatorDelegate());
        // The switch row uses CheckableDetailItem, so its clicks are routed separately from host
        // rows.
        binder = new CheckableItemDelegate();
        binder.setActionListener((ItemActionListener<CheckableDetailItem>) (v, position, item) -> {
            onToggleClick(v, position, item);
        });
        adapter.register(CheckableDetailItem.class, binder);
        recyclerView.setAdapter(adapter);
        // Observers are in place before load publishes the switch value and the host lists.
        observeData();
        viewModel.load();
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, getString(R.string.jb));
    }

    /**
     * Opens a two-choice dialog for a host, preselecting 0 when isFilterEnabled is true and 1
     * otherwise. Tapping a choice saves it at once, and the neutral button removes the host. A
     * null or empty label is ignored.
     */
    public final void showEditDialog(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        boolean enabled = viewModel.isFilterEnabled(text);
        DialogBuilder.with(requireContext())
                .setTitle(text)
                .setSingleChoiceItems(new String[] { getString(R.string.bq), getString(R.string.ca) }, enabled ? 0 : 1, (p, v, pss, id) -> {
                    onSortSelected(text, p, v, pss, id);
                })
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.t, (v) -> {
                    onDeleteClicked(text, v);
                })
                .show();
    }

    /**
     * The switch value is read once when the dialog opens, and that same value is used on OK. A
     * host typed while the switch is on is therefore stored with spoof false.
     */
    public final void showResetDialog() {
        boolean enabled = viewModel.isEnabled();
        DialogBuilder.with(requireContext())
                .setTitle(R.string.b6)
                .setMessage(getString(enabled ? R.string.jd : R.string.jc))
                .addEditText("", "www.example.com", 1)
                .setPositiveButton(android.R.string.ok, (v, c) -> {
                    onSelectOption(enabled, v, c);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Runs on host list changes, and reads the switch value from settings to build the rows.
     */
    private void showFilter(WordFilter filter) {
        submitItems(buildItems(viewModel.isEnabled(), filter));
    }

    /**
     * Runs on switch changes; until load has finished, getFilter is null and only the two fixed
     * rows are built.
     */
    private void showSettings(Boolean enabled) {
        submitItems(buildItems(enabled, viewModel.getFilter()));
    }

    /**
     * The row is not flipped here. It changes only when setEnabled publishes the new value and
     * showSettings rebuilds the list.
     */
    private void onToggleClick(View v, int position, CheckableDetailItem item) {
        viewModel.setEnabled(!item.isChecked());
    }

    /**
     * Every DetailItem on this screen is a host row, and its label is the host.
     */
    private void onItemClick(View v, int position, DetailItem item) {
        showEditDialog(item.getLabel());
    }

    /**
     * Rows come in a fixed order: switch (id 1), add row (id 2), then the whitelist and blacklist
     * sections, each only when non-empty. enabled picks the switch summary and the blacklist
     * header: false gives the off summary and the second header.
     */
    public final List<Object> buildItems(boolean enabled, WordFilter filter) {
        List<Object> items = new ArrayList<>();
        items.add(new CheckableDetailItem(1, getString(R.string.jb), enabled ? getString(R.string.je) : getString(R.string.cg), enabled));
        items.add(new IconItem(2, getString(R.string.b6), ColorUtils.getDrawable(requireContext(), R.drawable.b7)));
        if (filter == null) {
            return items;
        }
        if (filter.getWhitelist() != null && !filter.getWhitelist().isEmpty()) {
            items.add(new SeparatorItem(getString(R.string.cg)));
            for (String entry : filter.getWhitelist()) {
                items.add(new DetailItem(entry.hashCode(), entry));
            }
        }
        if (filter.getBlacklist() != null && !filter.getBlacklist().isEmpty()) {
            items.add(new SeparatorItem(getString(enabled ? R.string.bu : R.string.gs)));
            for (String entry : filter.getBlacklist()) {
                items.add(new DetailItem(entry.hashCode(), entry));
            }
        }
        return items;
    }

    private void onSelectOption(boolean enabled, View v, DialogBuilder.ActionDialogCallback c) {
        final String host = c.inputs[0];
        viewModel.updateFlag(host, !enabled);
    }

    /**
     * Choice 0 stores spoof true and choice 1 stores spoof false.
     */
    private void onSortSelected(String host, AdapterView parent, View v, int position, long id) {
        viewModel.updateFlag(host, position == 0);
    }

    /**
     * Tied to the view lifecycle, so the observers go away with the view and are added again if it
     * is recreated.
     */
    public final void observeData() {
        viewModel.getEnabledState().observe(getViewLifecycleOwner(), this::showSettings);
        viewModel.getFilterState().observe(getViewLifecycleOwner(), this::showFilter);
    }

    private void onDeleteClicked(String host, View view) {
        viewModel.remove(host);
    }

    private void onAboutClick(View v, int position, IconItem item) {
        showResetDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment and built through the factory from AppAccessors, because
        // ToggleViewModel takes two constructor arguments.
        viewModel = new ViewModelProvider(this, AppAccessors.getViewModelAccess()).get(ToggleViewModel.class);
    }

    /**
     * The old list is captured for the diff before setItems replaces it, so only the changed rows
     * are redrawn.
     */
    public final void submitItems(List<Object> items) {
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new MenuItemDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        result.dispatchUpdatesTo(adapter);
    }
}
