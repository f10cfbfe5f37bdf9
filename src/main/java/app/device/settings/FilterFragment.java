package app.device.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;

import b.i.v;
import b.k.e.f_2;
import b.k.e.g_2;

import com.valmeno.support.widget.TitleBar;

import d.h.g.list.DialogBuilder;
import lib.common.ui.adapter.MultiTypeAdapter;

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
import app.core.ui.fragment.ListFragment;
import app.ui.util.ColorUtils;
import app.util.TitleBarUtils;
import app.di.AppAccessors;
import app.wordlist.store.WordFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.viaa.gp.R;

/**
 * Lists the filter mode row, the add-entry row and the per-host whitelist and blacklist sections
 * built from ListViewModel.
 */
public class FilterFragment extends ListFragment {
    public ListViewModel viewModel;
    public MultiTypeAdapter adapter;

    @Override
    public void U1(View view, Bundle savedInstanceState) {
        super.U1(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(d0()));
        recyclerView.setItemAnimator(new f_2());
        adapter = new MultiTypeAdapter(Collections.emptyList());
        ItemBinder binder = new DetailItemDelegate();
        binder.setOnItemClickListener((ItemActionListener<DetailItem>) (v, position, item) -> {
            onItemClick(v, position, item);
        });
        adapter.register(DetailItem.class, binder);
        binder = new OptionItemBinder();
        binder.setOnItemClickListener((ItemActionListener<IconItem>) (v, position, item) -> {
            onAboutClick(v, position, item);
        });
        adapter.register(IconItem.class, binder);
        adapter.register(SeparatorItem.class, new SeparatorDelegate());
        recyclerView.setAdapter(adapter);
        // Observers are attached before load so the first emitted values are rendered.
        observeData();
        viewModel.load();
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, U0(R.string.im));
    }

    public final void showEditDialog(String text) {
        // Separator and blank rows have no title and open no dialog.
        if (text == null || text.isEmpty()) {
            return;
        }
        boolean enabled = viewModel.isFilterEnabled(text);
        DialogBuilder.with(d0())
                .setTitle(text)
                .setSingleChoiceItems(new String[] { U0(R.string.bq), U0(R.string.ca) }, enabled ? 0 : 1, (p, v, pss, id) -> {
                    onSortChanged(text, p, v, pss, id);
                })
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.t, (v) -> {
                    onDeleteClicked(text, v);
                })
                .show();
    }

    public final void showResetDialog() {
        // The message and the flag given to a newly typed host both depend on the global filter
        // default; new hosts get the opposite of it.
        boolean enabled = viewModel.isFilterDefault();
        DialogBuilder.with(d0())
                .setTitleRes(R.string.b6)
                .setMessage(U0(enabled ? R.string.io : R.string.in))
                .addInput("", "www.example.com", 1)
                .setPositiveButton(android.R.string.ok, (v, c) -> {
                    onFilterConfirm(v, c);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showFilterState(WordFilter state) {
        submitItems(buildItems(viewModel.getSettings(), state));
    }

    private void showSettings(WebSettingsFlags flags) {
        submitItems(buildItems(flags, viewModel.getFilter()));
    }

    public final void onItemClick(View v, int position, DetailItem item) {
        final int id = item.getId();
        if (id == 1) {
            WebSettingsFlags flags = viewModel.getSettings();
            if (flags == null) {
                return;
            }
            String[] items = new String[] { U0(R.string.ik), U0(R.string.ij), U0(R.string.ii) };
            // Index mapping: strict is 2, on is 0, otherwise 1; strict wins even when on is also
            // set.
            final int current = flags.isFilterStrict() ? 2 : flags.isFilterOn() ? 0 : 1;
            DialogBuilder.with(d0())
                    .setTitle(U0(R.string.im))
                    .setSingleChoiceItems(items, current, (p, ps, pss, lid) -> {
                        onModeChanged(current, p, ps, pss, lid);
                    }).show();
        } else {
            showEditDialog(item.getTitle());
        }
    }

    public final List<Object> buildItems(WebSettingsFlags flags, WordFilter state) {
        List<Object> items = new ArrayList<>();
        // A null flags value counts as on, so the blacklist header uses the same wording as the on
        // and strict modes.
        boolean noSpoof = flags == null || flags.isFilterOn() || flags.isFilterStrict();
        if (flags == null) {
            items.add(new DetailItem(1, U0(R.string.im)));
        } else {
            items.add(new DetailItem(1, U0(R.string.im), getFontStatus(flags.isFilterOn(), flags.isFilterStrict())));
        }
        items.add(new IconItem(2, U0(R.string.b6), ColorUtils.getDrawable(d0(), R.drawable.b7)));
        if (state == null) {
            return items;
        }
        if (state.getWhitelist() != null && !state.getWhitelist().isEmpty()) {
            items.add(new SeparatorItem(U0(R.string.cg)));
            for (String entry : state.getWhitelist()) {
                // The string hash is used as the row id, so two hosts with the same hash would
                // share an id in diffing.
                items.add(new DetailItem(entry.hashCode(), entry));
            }
        }
        if (state.getBlacklist() != null && !state.getBlacklist().isEmpty()) {
            items.add(new SeparatorItem(U0(noSpoof ? R.string.bu : R.string.gs)));
            for (String entry : state.getBlacklist()) {
                items.add(new DetailItem(entry.hashCode(), entry));
            }
        }
        return items;
    }

    public final String getFontStatus(boolean on, boolean strict) {
        if (strict) {
            return U0(R.string.iq);
        }
        return U0(on ? R.string.ip : R.string.cg);
    }

    private void onModeChanged(int current, AdapterView parent, View v, int position, long id) {
        // Re-selecting the current mode writes nothing.
        if (position == current) {
            return;
        }
        // Position 2 sets strict and on; position 0 sets on only; position 1 clears both.
        viewModel.saveFlags(position == 2, position != 1);
    }

    private void onSortChanged(String host, AdapterView parent, View v, int position, long id) {
        viewModel.updateFlag(host, position == 0);
    }

    public final void observeData() {
        viewModel.getSettingsState().observe(Y0(), this::showSettings);
        viewModel.getFilterState().observe(Y0(), this::showFilterState);
    }

    private void onDeleteClicked(String host, View view) {
        viewModel.remove(host);
    }

    private void onFilterConfirm(View v, DialogBuilder.ActionDialogCallback c) {
        final String host = c.inputs[0];
        viewModel.updateFlag(host, !viewModel.isFilterDefault());
    }

    private void onAboutClick(View v, int position, IconItem item) {
        showResetDialog();
    }

    public final void submitItems(List<Object> items) {
        g_2.e_2 result = g_2.b(new MenuItemDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        result.c(adapter);
    }

    @Override
    public void v1(Bundle savedInstanceState) {
        super.v1(savedInstanceState);
        // The view model is created in the creation callback so it exists before the view is set
        // up and observed.
        viewModel = new v(this, AppAccessors.getViewModelFactory()).a(ListViewModel.class);
    }
}
