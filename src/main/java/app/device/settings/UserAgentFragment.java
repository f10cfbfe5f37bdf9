/*
 * Lists per-site user-agent overrides under a row showing the global user agent and an add row,
 * backed by UserAgentViewModel. The view model comes from onCreate. onViewCreated registers the
 * delegates, observes the current-agent and site-list LiveData and loads the data, and it loads
 * again whenever the fragment is shown after being hidden. Adding a site asks for a host and then
 * opens a single-choice picker of built-in agents, saved agents and a final custom entry; the
 * custom entry opens a text editor. Choices and deletions go to saveAgent and removeAgent, which
 * publish the changed site list.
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
import app.ui.util.FragmentNav;
import app.ui.util.ThemeUtils;
import app.ui.util.ColorUtils;

import app.browser.settings.GlobalUserAgentFragment;
import app.wordlist.store.WordEntry;
import app.ui.fragment.ListFragment;
import app.util.TitleBarUtils;
import app.util.UserAgentBuilder;
import app.di.AppAccessors;
import app.settings.db.SettingsData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.viaa.gp.R;

public class UserAgentFragment extends ListFragment {
    public MultiTypeAdapter adapter;
    public UserAgentViewModel viewModel;

    // lifecycle-methods

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Loading again on reshow rebuilds both LiveData values from the current preferences and
        // store, so the list and the global row are refreshed.
        if (!hidden) { loadAgents(); }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MultiTypeAdapter(Collections.emptyList());

        ItemBinder detailDelegate = new DetailItemDelegate();
        detailDelegate.setActionListener((ItemActionListener<DetailItem>) this::onItemClicked);
        adapter.register(DetailItem.class, detailDelegate);

        ItemBinder optionDelegate = new OptionItemBinder();
        optionDelegate.setActionListener((ItemActionListener<IconItem>) this::onAddItemClicked);
        adapter.register(IconItem.class, optionDelegate);

        adapter.register(SeparatorItem.class, new SeparatorDelegate());

        recyclerView.setAdapter(adapter);

        observeData();
        // loadAgents sets both LiveData values, which the observers above turn into rows.
        loadAgents();
    }

    @Override public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, getString(R.string.b9));
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this,
                AppAccessors.getViewModelAccess()).get(UserAgentViewModel.class);
    }

    public final void observeData() {
        viewModel.getCurrentAgentData().observe(getViewLifecycleOwner(),
                this::onCurrentAgentChanged);
        viewModel.getAgentListData().observe(getViewLifecycleOwner(),
                this::onAgentsChanged);
    }

    private void onCurrentAgentChanged(SettingsData entry) {
        // Each change rebuilds all rows from the latest values of both streams, as the site-list
        // handler does too.
        submitItems(buildItems(entry, viewModel.getAgentList()));
    }

    private void onAgentsChanged(List<WordEntry> items) {
        submitItems(buildItems(viewModel.getCurrentAgent(), items));
    }

    private void onAddItemClicked(View v, int pos, IconItem item) {
        showAddDialog();
    }

    public final void onItemClicked(View view, int position, DetailItem item) {
        // Id 1 is the global user-agent row built in buildItems; every other detail row is a site
        // and opens the picker for its label.
        if (item.getId() == 1) {
            FragmentNav.navigate(this, GlobalUserAgentFragment.class);
        } else {
            showAgentPicker(item.getLabel());
        }
    }

    public final void showAddDialog() {
        DialogBuilder.with(requireContext())
                .setTitle(R.string.b6)
                .setMessage(R.string.b_)
                .addEditText("", "www.example.com", 1)
                .setPositiveButton(android.R.string.ok,
                        (dialog, callback) -> onAddConfirmed(dialog, callback))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void onAddConfirmed(View dialog, DialogBuilder.ActionDialogCallback callback) {
        // The typed host goes straight to the picker, which ignores null or empty text.
        showAgentPicker(callback.inputs[0]);
    }

    public final void showEditDialog(String title) {
        // A null default is used so that a site without its own entry opens an empty editor;
        // findAgent would instead fall back to the current global agent.
        final SettingsData entry = viewModel.findAgentOrDefault(title, null);
        final String content = entry == null ? null : entry.getContent();
        DialogBuilder.with(requireContext())
                .setTitle(R.string.bd)
                .setCancelable(false)
                .addEditText(content, getString(R.string.b9), 3)
                .setPositiveButton(android.R.string.ok,
                        (dialog, callback) -> onEditConfirmed(title, dialog, callback))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public final void showAgentPicker(String title) {
        if (title == null || title.isEmpty()) {
            return;
        }

        // findAgent falls back to the current global agent, so a site without an override gets the
        // global agent preselected.
        final SettingsData current = viewModel.findAgent(title);
        final List<SettingsData> list = new ArrayList<>();
        // The order is built-in agents, then saved agents, then the custom row; items is filled in
        // the same order, so the picker's index maps back into list.
        list.addAll(UserAgentBuilder.getUserAgents(requireContext()));
        list.addAll(viewModel.getAgents());
        // last choice opens the editor for a custom user agent
        list.add(SettingsData.createCustom(-999, getString(R.string.bd), null));
        final int size = list.size();
        final String[] items = new String[size];
        // Matching is by id and the last match wins; -1 leaves nothing preselected. Any current
        // record with id -999 selects the custom row.
        int select = -1;
        for (int i = 0; i < size; i++) {
            items[i] = list.get(i).getTitle();
            if (current != null && current.getId() == list.get(i).getId()) {
                select = i;
            }
        }

        DialogBuilder.with(requireContext())
                .setTitle(R.string.b9)
                .setSingleChoiceItems(items, select, (dialog, listView, which, id) ->
                        onAgentSelected(list, title, dialog, listView, which, id))
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.t, v -> onDeleteClicked(title, v))
                .show();
    }

    private void onAgentSelected(List<SettingsData> list, String title,
            AdapterView<?> dialog, View listView, int which, long id) {
        // Choosing the -999 row opens the editor instead of saving that placeholder record.
        if (list.get(which).getId() == -999) {
            showEditDialog(title);
        } else {
            viewModel.saveAgent(title, list.get(which));
        }
    }

    private void onEditConfirmed(String title, View dialog, DialogBuilder.ActionDialogCallback cb) {
        // The isShorterThan check guards the inputs[0] read below.
        if (ThemeUtils.isShorterThan(cb.inputs, 1)) {
            return;
        }

        final String content = cb.inputs[0];
        // A custom record carries the typed text both as its title and as its content, with id
        // -999.
        viewModel.saveAgent(title, SettingsData.createCustom(-999, content, content));
    }

    private void onDeleteClicked(String title, View v) {
        viewModel.removeAgent(title);
    }

    // helper-methods

    public final List<Object> buildItems(SettingsData current, List<WordEntry> list) {
        // The global row has id 1 and shows the current agent's title, or no subtitle while none
        // is known; the add row has id 2.
        final List<Object> items = new ArrayList<>();
        items.add(new DetailItem(1, getString(R.string.b9),
                current == null ? null : current.getTitle()));
        items.add(new IconItem(2, getString(R.string.b6),
                ColorUtils.getTintedDrawable(requireContext(), R.drawable.b7)));

        if (list != null && !list.isEmpty()) {
            items.add(new SeparatorItem(getString(R.string.gs)));
            for (WordEntry entry : list) {
                // Each site row shows the entry's text and reading, and takes the entry's hashCode
                // as its id.
                items.add(new DetailItem(entry.hashCode(), entry.getText(), entry.getReading()));
            }
        }

        return items;
    }

    public final void loadAgents() {
        // Built-in agents are passed in so the view model can match the preference id and the
        // stored site ids against them as well as against saved agents.
        viewModel.load(UserAgentBuilder.getUserAgents(requireContext()));
    }

    public final void submitItems(List<Object> items) {
        // The diff is computed against the old adapter list before setItems replaces it, so the
        // right changes are dispatched.
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new MenuItemDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        result.dispatchUpdatesTo(adapter);
    }
}
