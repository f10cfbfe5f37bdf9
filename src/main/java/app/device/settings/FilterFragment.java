/*
 * Shows a settings list for a filter mode plus per-host exceptions, with its state held in
 * ListViewModel. The fragment gets the view model in onCreate. In onViewCreated it registers one
 * binder per row type, subscribes to the view model's two LiveData streams and then calls load.
 * Each stream change rebuilds the whole row list from the latest flags and WordFilter, and
 * submitItems diffs that list against the rows on screen. Row clicks open dialogs whose choices go
 * to the view model, which writes the stores and republishes state, and that republished state
 * redraws the list.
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
import app.list.item.IconItem;
import app.list.item.ItemActionListener;
import app.list.item.ItemBinder;
import app.list.item.MenuItemDiffCallback;
import app.list.item.OptionItemBinder;
import app.list.item.SeparatorDelegate;
import app.list.item.SeparatorItem;

import app.settings2.WebSettingsFlags;
import app.ui.fragment.ListFragment;
import app.ui.util.ColorUtils;
import app.util.TitleBarUtils;
import app.di.AppAccessors;
import app.wordlist.store.WordFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.viaa.gp.R;

public class FilterFragment extends ListFragment {
    /**
     * Assigned in onCreate, so it is ready before onViewCreated and every click handler use it.
     */
    public ListViewModel viewModel;
    public MultiTypeAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts empty; every later list from submitItems is diffed against what the adapter holds
        // at that moment.
        adapter = new MultiTypeAdapter(Collections.emptyList());
        // The binder variable is reused for each row type; each binder gets its own click listener
        // before it is registered, so clicks are routed by row class.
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
        recyclerView.setAdapter(adapter);
        // load publishes both LiveData values, and the observers attached here turn them into rows
        // once the view lifecycle is active.
        observeData();
        viewModel.load();
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, getString(R.string.im));
    }

    /**
     * Opens a two-choice dialog for one host row, preselecting index 0 when the view model reports
     * the host as enabled and 1 otherwise. Tapping a choice saves it at once. OK only closes the
     * dialog, and the neutral button removes the host. A null or empty label opens nothing.
     */
    public final void showEditDialog(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        boolean enabled = viewModel.isFilterEnabled(text);
        DialogBuilder.with(requireContext())
                .setTitle(text)
                .setSingleChoiceItems(new String[] { getString(R.string.bq), getString(R.string.ca) }, enabled ? 0 : 1, (p, v, pss, id) -> {
                    onSortChanged(text, p, v, pss, id);
                })
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.t, (v) -> {
                    onDeleteClicked(text, v);
                })
                .show();
    }

    /**
     * Asks for a new host in one text field, and the message depends on the global on flag. On OK
     * the host is stored with the inverse of that flag, which is read again at confirm time: if
     * the flag is on, the host is saved as false.
     */
    public final void showResetDialog() {
        boolean enabled = viewModel.isFilterDefault();
        DialogBuilder.with(requireContext())
                .setTitle(R.string.b6)
                .setMessage(getString(enabled ? R.string.io : R.string.in))
                .addEditText("", "www.example.com", 1)
                .setPositiveButton(android.R.string.ok, (v, c) -> {
                    onFilterConfirm(v, c);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Runs when the host lists change, and pairs them with the latest published flags so the mode
     * row and the sections stay in step.
     */
    private void showFilterState(WordFilter state) {
        submitItems(buildItems(viewModel.getSettings(), state));
    }

    /**
     * Runs when the flags change. Until load has built the filter, getFilter is null and only the
     * two fixed rows appear.
     */
    private void showSettings(WebSettingsFlags flags) {
        submitItems(buildItems(flags, viewModel.getFilter()));
    }

    /**
     * Id 1 is the mode row; any other DetailItem is a host row whose label is the host. The mode
     * dialog preselects 2 when strict is set, 0 when only on is set, and 1 otherwise. For example,
     * strict false and on true gives 0.
     */
    public final void onItemClick(View v, int position, DetailItem item) {
        final int id = item.getId();
        if (id == 1) {
            WebSettingsFlags flags = viewModel.getSettings();
            // Without published flags there is no current choice to preselect, so the dialog is
            // not shown.
            if (flags == null) {
                return;
            }
            String[] items = new String[] { getString(R.string.ik), getString(R.string.ij), getString(R.string.ii) };
            final int current = flags.isFilterStrict() ? 2 : flags.isFilterOn() ? 0 : 1;
            DialogBuilder.with(requireContext())
                    .setTitle(getString(R.string.im))
                    .setSingleChoiceItems(items, current, (p, ps, pss, lid) -> {
                        onModeChanged(current, p, ps, pss, lid);
                    }).show();
        } else {
            showEditDialog(item.getLabel());
        }
    }

    /**
     * Rows come in a fixed order: the mode row (id 1), the add row (id 2), then a whitelist
     * section and a blacklist section, each added with its header only when its list is non-empty.
     * Host rows use the string's hashCode as their id.
     */
    public final List<Object> buildItems(WebSettingsFlags flags, WordFilter state) {
        List<Object> items = new ArrayList<>();
        // True when the flags are missing or either filter flag is set, and it only picks the
        // blacklist header text. For example, on false and strict false gives false and the second
        // header string.
        boolean noSpoof = flags == null || flags.isFilterOn() || flags.isFilterStrict();
        if (flags == null) {
            items.add(new DetailItem(1, getString(R.string.im)));
        } else {
            items.add(new DetailItem(1, getString(R.string.im), getFontStatus(flags.isFilterOn(), flags.isFilterStrict())));
        }
        items.add(new IconItem(2, getString(R.string.b6), ColorUtils.getDrawable(requireContext(), R.drawable.b7)));
        // With no loaded filter, only the two fixed rows are returned.
        if (state == null) {
            return items;
        }
        if (state.getWhitelist() != null && !state.getWhitelist().isEmpty()) {
            items.add(new SeparatorItem(getString(R.string.cg)));
            for (String entry : state.getWhitelist()) {
                items.add(new DetailItem(entry.hashCode(), entry));
            }
        }
        if (state.getBlacklist() != null && !state.getBlacklist().isEmpty()) {
            items.add(new SeparatorItem(getString(noSpoof ? R.string.bu : R.string.gs)));
            for (String entry : state.getBlacklist()) {
                items.add(new DetailItem(entry.hashCode(), entry));
            }
        }
        return items;
    }

    /**
     * Strict takes priority over on, so strict true returns the strict string whatever on is.
     */
    public final String getFontStatus(boolean on, boolean strict) {
        if (strict) {
            return getString(R.string.iq);
        }
        return getString(on ? R.string.ip : R.string.cg);
    }

    /**
     * Maps a dialog index back to flags: 0 gives strict false and on true, 1 gives both false, and
     * 2 gives both true. Picking the already selected index saves nothing.
     */
    private void onModeChanged(int current, AdapterView parent, View v, int position, long id) {
        if (position == current) {
            return;
        }
        viewModel.saveFlags(position == 2, position != 1);
    }

    /**
     * Choice 0 stores the host as true and choice 1 as false.
     */
    private void onSortChanged(String host, AdapterView parent, View v, int position, long id) {
        viewModel.updateFlag(host, position == 0);
    }

    /**
     * Bound to the view lifecycle owner, so the observers are dropped with the view and attached
     * again when it is recreated.
     */
    public final void observeData() {
        viewModel.getSettingsState().observe(getViewLifecycleOwner(), this::showSettings);
        viewModel.getFilterState().observe(getViewLifecycleOwner(), this::showFilterState);
    }

    private void onDeleteClicked(String host, View view) {
        viewModel.remove(host);
    }

    /**
     * inputs[0] is the single text field added in showResetDialog; updateFlag normalizes it before
     * storing.
     */
    private void onFilterConfirm(View v, DialogBuilder.ActionDialogCallback c) {
        final String host = c.inputs[0];
        viewModel.updateFlag(host, !viewModel.isFilterDefault());
    }

    private void onAboutClick(View v, int position, IconItem item) {
        showResetDialog();
    }

    /**
     * The old list must be read for the diff before setItems replaces it. Dispatching afterwards
     * lets the adapter animate only the rows that changed.
     */
    public final void submitItems(List<Object> items) {
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new MenuItemDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        result.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment and built through the factory from AppAccessors, because
        // ListViewModel needs a ConfigStore and a SettingsStore2 in its constructor.
        viewModel = new ViewModelProvider(this, AppAccessors.getViewModelAccess()).get(ListViewModel.class);
    }
}
