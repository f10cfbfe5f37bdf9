/*
 * Lists per-site rules grouped by mode, under a header row that shows the default mode and an add
 * row. The fragment observes two LiveData values from SiteRulesViewModel, the selected mode and
 * the rule store. A change to either one rebuilds the whole list, which is then diffed against the
 * list on screen. The add, edit, remove and default-mode dialogs only pass choices to the view
 * model. The view model stores them and pushes new values back through the same observers. Modes
 * 3, 2 and 1 map to dialog indices 2, 1 and 0; any other mode shows as index 0.
 */
package app.device.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.MultiTypeAdapter;
import app.di.AppAccessors;
import d.h.g.list.DialogBuilder;
import app.list.item.DetailItem;
import app.list.item.DetailItemDelegate;
import app.list.item.IconItem;
import app.list.item.ItemBinder;
import app.list.item.MenuItemDiffCallback;
import app.list.item.OptionItemBinder;
import app.list.item.SeparatorDelegate;
import app.list.item.SeparatorItem;
import app.ui.fragment.ListFragment;
import app.ui.util.ColorUtils;
import app.util.TitleBarUtils;
import app.wordlist.store.WordStore;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;

import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.viaa.gp.R;

public class SiteRulesFragment extends ListFragment {
    public SiteRulesViewModel viewModel;
    public MultiTypeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate and scoped to the fragment, so the same instance outlives view
        // recreation.
        viewModel = new ViewModelProvider(this, AppAccessors.getViewModelAccess())
                .get(SiteRulesViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts empty. Content arrives only through the observers.
        adapter = new MultiTypeAdapter(Collections.emptyList());

        ItemBinder<DetailItem> delegate1 = new DetailItemDelegate();
        delegate1.setActionListener(this::onSiteItemClick);

        adapter.register(DetailItem.class, delegate1);

        ItemBinder<IconItem> delegate2 = new OptionItemBinder();
        delegate2.setActionListener(this::onAddItemClick);

        adapter.register(IconItem.class, delegate2);

        adapter.register(SeparatorItem.class, new SeparatorDelegate());

        recyclerView.setAdapter(adapter);

        // Observers use the view lifecycle, so they stop when the view is destroyed. loadRules
        // then sets selectedMode and rulesLive, and each change triggers a rebuild.
        observeViewModel();

        viewModel.loadRules();
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);

        TitleBarUtils.setTitle(titleBar, getString(R.string.lk));
    }

    public final void showAddRuleDialog() {
        DialogBuilder builder = DialogBuilder.with(requireContext())
                .setTitle(getString(R.string.b6))
                .setMessage(getString(viewModel.getMode() != 2 ? R.string.lm : R.string.ll))
                .addEditText("", "www.example.com", 1)
                .setPositiveButton(android.R.string.ok, this::onRuleInput)
                .setNegativeButton(android.R.string.cancel, null);

        if (viewModel.getMode() == 2) {
            builder.setCheckBox(R.string.c1, false);
        }

        builder.show();
    }

    /**
     * Builds the header row (id 1) and the add row (id 2), then one section per rule group. Rule
     * rows use the domain's hashCode as their id.
     */
    public final List<Object> buildItems(int mode, WordStore wordStore) {
        List<Object> items = new ArrayList<>();

        // For example, mode 3 picks lo, mode 2 picks lp, and any other mode picks ln.
        String modeText = getString(
                mode == 3 ? R.string.lo :
                        mode == 2 ? R.string.lp :
                                R.string.ln
        );

        items.add(new DetailItem(1, getString(R.string.lk), modeText));
        items.add(new IconItem(2, getString(R.string.b6), ColorUtils.getDrawable(requireContext(), R.drawable.b7)));

        // currentRules is null until loadRules runs, so a mode change before that shows only the
        // two fixed rows.
        if (wordStore == null) {
            return items;
        }

        // Group 2 gets its own section, which is skipped when empty.
        List<String> wordList2 = wordStore.getGroup(2);
        if (!wordList2.isEmpty()) {
            items.add(new SeparatorItem(getString(R.string.cg)));

            for (String word : wordList2) {
                items.add(new DetailItem(word.hashCode(), word));
            }
        }

        List<String> wordList3 = wordStore.getGroup(3);
        List<String> wordList1 = wordStore.getGroup(1);
        // Groups 3 and 1 share one section. Group 3 rows come first and carry an extra subtitle.
        // The section title depends on the view model's mode, not on the mode parameter.
        if (!wordList3.isEmpty() || !wordList1.isEmpty()) {
            items.add(new SeparatorItem(getString(viewModel.getMode() != 2 ? R.string.bu : R.string.gs)));

            for (String word : wordList3) {
                items.add(new DetailItem(word.hashCode(), word,
                        getString(R.string.c1)));
            }

            for (String word : wordList1) {
                items.add(new DetailItem(word.hashCode(), word));
            }
        }

        return items;
    }

    public final void submitItems(List<Object> newItems) {
        // The diff must be computed against the old list, so it runs before setItems replaces it.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new MenuItemDiffCallback(adapter.getItems(), newItems));

        adapter.setItems(newItems);

        result.dispatchUpdatesTo(adapter);
    }

    /**
     * A checked box gives mode 3. Otherwise the rule gets the opposite of the default: default 2
     * gives 1, and any other default gives 2.
     */
    private void onRuleInput(View view, DialogBuilder.ActionDialogCallback cb) {
        String rule = cb.inputs[0];

        int mode = cb.checked ? 3 :
                viewModel.getMode() == 2 ? 1 : 2;

        viewModel.setRule(rule, mode);
    }

    /**
     * The option list opens preselected at the rule's current mode. Picking an option re-sets the
     * rule, and the neutral button removes it. A null or empty label shows nothing.
     */
    public final void showRuleOptions(final String rule) {
        if (rule == null || rule.isEmpty()) {
            return;
        }

        DialogBuilder.with(requireContext())
                .setTitle(rule)
                .setItems(new String[]{
                        getString(R.string.bq),
                        getString(R.string.ca),
                        getString(R.string.c1)
                }, getRuleModeIndex(viewModel.getRuleFor(rule)), (parent, view, position, id) ->
                        onRuleModeSelected(rule, parent, view, position, id))
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.t, view -> onRuleRemoveClick(rule, view))
                .show();
    }

    public final void observeViewModel() {
        viewModel.getSelectedMode().observe(getViewLifecycleOwner(), this::onModeChanged);
        viewModel.getRulesLive().observe(getViewLifecycleOwner(), this::onRulesChanged);
    }

    public final void onSiteItemClick(View view, int position, DetailItem item) {
        // Id 1 is the header, which opens the default-mode chooser. Every other detail row is a
        // rule row.
        if (item.getId() != 1) {
            showRuleOptions(item.getLabel());
        } else {
            DialogBuilder.with(requireContext())
                    .setTitle(R.string.lk)
                    .setItems(new String[]{
                            getString(R.string.bq),
                            getString(R.string.ca),
                            getString(R.string.c1)
                    }, getRuleModeIndex(viewModel.getMode()),
                            (parent, view1, position1, id) ->
                                    onModeDialogSelected(parent, view1, position1, id)
                    )
                    .show();
        }
    }

    private void onAddItemClick(View view, int position, IconItem item) {
        showAddRuleDialog();
    }

    private void onModeChanged(Integer mode) {
        // A mode change rebuilds with the rules already held by the view model. onRulesChanged
        // below does the reverse.
        List<Object> listItems = buildItems(mode, viewModel.getCurrentRules());

        submitItems(listItems);
    }

    private void onRulesChanged(WordStore wordStore) {
        List<Object> listItems = buildItems(viewModel.getMode(), wordStore);

        submitItems(listItems);
    }

    private void onModeDialogSelected(AdapterView<?> parent, View view, int position, long id) {
        // For example, tapping option 1 stores mode 2 through setMode, which then republishes
        // selectedMode.
        int mode = indexToMode(position);

        viewModel.setMode(mode);
    }

    private void onRuleRemoveClick(String rule, View view) {
        viewModel.removeRule(rule);
    }

    private void onRuleModeSelected(String rule, AdapterView<?> parent, View view, int position, long id) {
        int mode = indexToMode(position);

        viewModel.setRule(rule, mode);
    }

    // Dialog option index to stored mode
    public final int indexToMode(int index) {
        int mode;
        // For example, index 2 gives 3 and index 1 gives 2. Any other index, including 0 or
        // out-of-range values, gives 1.
        if (index == 2) {
            mode = 3;
        } else if (index == 1) {
            mode = 2;
        } else {
            mode = 1;
        }

        return mode;
    }

    // Stored mode to dialog option index
    public final int getRuleModeIndex(int mode) {
        int index;
        // This is the inverse of indexToMode. Mode 1, 0 or any unknown value falls back to index
        // 0.
        switch (mode) {
            case 3: {
                index = 2;
                break;
            }
            case 2: {
                index = 1;
                break;
            }
            default: {
                index = 0;
                break;
            }
        }

        return index;
    }

}
