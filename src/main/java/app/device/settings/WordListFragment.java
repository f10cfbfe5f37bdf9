/*
 * Shows a word list screen with a header row for a mode setting, an add row, and the stored words
 * grouped into sections. onCreate obtains the view model; onViewCreated sets up the adapter and
 * subscribes to two observed values before asking the view model to load, so the load result is
 * rendered. Each emission rebuilds the whole item list in buildItems, and submitList diffs it
 * against the shown list. Modes are the values 1, 2 and 3, shown in single-choice dialogs as the
 * indices 0, 1 and 2, and converted by indexToMode and modeToIndex.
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

import mark.viaa.gp.R;

import app.adapter.MultiTypeAdapter;
import d.h.g.list.DialogBuilder;
import app.list.item.DetailItem;
import app.list.item.DetailItemDelegate;
import app.list.item.IconItem;
import app.list.item.ItemActionListener;
import app.list.item.ItemBinder;
import app.list.item.MenuItemDiffCallback;
import app.list.item.OptionItemBinder;
import app.list.item.SeparatorDelegate;
import app.list.item.SeparatorItem;
import app.ui.util.ColorUtils;

import app.wordlist.store.WordStore;
import app.di.AppAccessors;
import app.ui.fragment.ListFragment;
import app.util.TitleBarUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WordListFragment extends ListFragment {
	/**
	 * Set in onCreate, so it exists before onViewCreated and every dialog callback use it.
	 */
	public SelectionViewModel viewModel;
	public MultiTypeAdapter adapter;

	/**
	 * Takes the dialog's first text field as the word. The mode is 3 when the checkbox is ticked,
	 * otherwise 1 when currentFontSize() is 2 and 2 in any other case; for example, current value
	 * 2 with the box unticked gives mode 1.
	 */
	private void applyMode(View view, DialogBuilder.ActionDialogCallback action) {
		String text = action.inputs[0];
		int mode = 2;
		if (action.checked) {
			mode = 3;
		} else if (viewModel.currentFontSize() == 2) {
			mode = 1;
		}
		viewModel.updatePage(text, mode);
	}

	/**
	 * The list index goes through indexToMode, so picking the second choice (index 1) stores the
	 * word with mode 2.
	 */
	private void onModeChosen(String word, AdapterView<?> parent, View view, int index, long id) {
		viewModel.updatePage(word, indexToMode(index));
	}

	/**
	 * Bound to the neutral button of showItemMenu and clears only the word that the menu was
	 * opened for.
	 */
	private void removeItem(String text, View view) {
		viewModel.clearPage(text);
	}

	private void onAddClicked(View view, int i, IconItem item) {
		showAddDialog();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// Starts empty, so the first submitList reports every row as an insertion.
		adapter = new MultiTypeAdapter(Collections.emptyList());

		ItemBinder itemDelegate = new DetailItemDelegate();
		// The header row and the word rows share this delegate; onItemClick tells them apart by
		// the header's id 1.
		itemDelegate.setActionListener((ItemActionListener<DetailItem>) (view1, position, item) -> onItemClick(view1, position, item));
		adapter.register(DetailItem.class, itemDelegate);

		ItemBinder optionDelegate = new OptionItemBinder();
		optionDelegate.setActionListener((ItemActionListener<IconItem>) (view12, position, item) -> onAddClicked(view12, position, item));
		adapter.register(IconItem.class, optionDelegate);

		adapter.register(SeparatorItem.class, new SeparatorDelegate());

		recyclerView.setAdapter(adapter);

		// The observers are attached before loadFilter so the loaded data reaches onDataChanged.
		observeData();

		viewModel.loadFilter();
	}

	@Override
	public void onConfigureTitleBar(TitleBar titleBar) {
		super.onConfigureTitleBar(titleBar);
		TitleBarUtils.setTitle(titleBar, getString(R.string.d8));
	}

	/**
	 * The message text and the extra checkbox both depend on whether currentFontSize() is 2;
	 * applyMode reads the checkbox state back when OK is pressed.
	 */
	public final void showAddDialog() {
		DialogBuilder builder = DialogBuilder.with(requireContext())
			.setTitle(getString(R.string.b6))
			.setMessage(getString(viewModel.currentFontSize() != 2 ? R.string.d_ : R.string.d9))
			.addEditText("", "www.example.com", 1)
			.setPositiveButton(android.R.string.ok, (view, action) -> applyMode(view, action))
			.setNegativeButton(android.R.string.cancel, null);

		if (viewModel.currentFontSize() == 2) {
			builder.setCheckBox(R.string.c1, false);
		}

		builder.show();
	}

	/**
	 * Row ids are fixed at 1 for the header and 2 for the add row, and each word row uses the
	 * word's hashCode, so the diff can match the same word across rebuilds. The header label is
	 * R.string.db for mode 3, R.string.dc for mode 2 and R.string.da for any other value.
	 */
	public final List<Object> buildItems(int mode, WordStore filter) {
		List<Object> items = new ArrayList<>();
		String modeText = getString(mode == 3 ? R.string.db : (mode == 2 ? R.string.dc : R.string.da));
		
		items.add(new DetailItem(1, getString(R.string.d8), modeText));
		items.add(new IconItem(2, getString(R.string.b6), ColorUtils.getDrawable(requireContext(), R.drawable.b7)));

		// With no store yet, only the header and the add row are shown.
		if (filter == null) {
			return items;
		}

		// Group 2 gets its own section, and the separator is added only when the group has words.
		List<String> blacklist = filter.getGroup(2);
		if (!blacklist.isEmpty()) {
			items.add(new SeparatorItem(getString(R.string.cg)));
			for (String word : blacklist) {
				items.add(new DetailItem(word.hashCode(), word));
			}
		}

		List<String> subtitle = filter.getGroup(3);
		List<String> whitelist = filter.getGroup(1);
		// Groups 3 and 1 share one section: group 3 words carry the R.string.c1 subtitle and are
		// listed first, then group 1 words with no subtitle.
		if (!subtitle.isEmpty() || !whitelist.isEmpty()) {
			int resId = viewModel.currentFontSize() == 2 ? R.string.gs : R.string.bu;
			items.add(new SeparatorItem(getString(resId)));
			for (String word : subtitle) {
				items.add(new DetailItem(word.hashCode(), word, getString(R.string.c1)));
			}
			for (String word : whitelist) {
				items.add(new DetailItem(word.hashCode(), word));
			}
		}

		return items;
	}

	/**
	 * A null or empty word opens nothing. The dialog preselects the word's stored mode through
	 * modeToIndex; a choice is applied at once, so OK only closes the dialog.
	 */
	public final void showItemMenu(String word) {
		if (word == null || word.isEmpty()) {
			return;
		}
		int currentIndex = viewModel.getStoredIndex(word);
		DialogBuilder.with(requireContext())
			.setTitle(word)
			.setSingleChoiceItems(new String[]{
				getString(R.string.bq), 
				getString(R.string.ca), 
				getString(R.string.c1)
			}, modeToIndex(currentIndex), (parent, view, index, id) -> onModeChosen(word, parent, view, index, id))
			.setPositiveButton(android.R.string.ok, null)
			.setNeutralButton(R.string.t, view -> removeItem(word, view))
			.show();
	}

	/**
	 * Both observers are tied to the view lifecycle. A size change rebuilds with the view model's
	 * current filter, and a filter change rebuilds with the current size, so either update redraws
	 * the full list.
	 */
	public final void observeData() {
		viewModel.getFontSize().observe(getViewLifecycleOwner(), size -> onSizeChanged(size));

		viewModel.getFilterState().observe(getViewLifecycleOwner(), filter -> onDataChanged(filter));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The provider is scoped to this fragment and uses the app-wide factory to create the view
		// model.
		ViewModelProvider factory = new ViewModelProvider(this, AppAccessors.getViewModelAccess());
		viewModel = factory.get(SelectionViewModel.class);
	}

	// Maps a choice index (0, 1, 2) to the mode value (1, 2, 3).
	public final int indexToMode(int index) {
		// Any index other than 1 or 2, such as -1, falls through to mode 1.
		if (index == 2) {
			return 3;
		}
		return index == 1 ? 2 : 1;
	}

	// Maps a mode value back to its choice index.
	public final int modeToIndex(int mode) {
		// An unknown stored value, such as 0, shows the first choice.
		switch (mode) {
			case 2:
				return 1;
			case 3:
				return 2;
			default:
				return 0;
		}
	}

	public final void onItemClick(View view, int position, DetailItem item) {
		// Id 1 is the header row added first by buildItems.
		boolean isHeader = item.getId() == 1;

		if (!isHeader) {
			showItemMenu(item.getLabel());
		} else {
			// This dialog has no buttons; picking an entry goes straight to onSortChosen.
			DialogBuilder.with(requireContext())
				.setTitle(R.string.d8)
				.setSingleChoiceItems(new String[]{
					getString(R.string.bq), 
					getString(R.string.ca), 
					getString(R.string.c1)
				}, modeToIndex(viewModel.currentFontSize()), (parent, anchor, index, id) -> onSortChosen(parent, anchor, index, id))
				.show();
		}
	}

	private void onSizeChanged(Integer size) {
		List<Object> items = buildItems(size, viewModel.getFilter());
		submitList(items);
	}

	private void onDataChanged(WordStore filter) {
		List<Object> items = buildItems(viewModel.currentFontSize(), filter);
		submitList(items);
	}

	public final void submitList(List<Object> items) {
		// The diff is computed against the adapter's old items before they are replaced; setItems
		// must run before dispatch so the notified positions refer to the new list.
		DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new MenuItemDiffCallback(adapter.getItems(), items));
		adapter.setItems(items);
		diff.dispatchUpdatesTo(adapter);
	}

	private void onSortChosen(AdapterView<?> parent, View view, int index, long id) {
		// Stores the chosen mode; the size observer then rebuilds the list.
		viewModel.setFontSize(indexToMode(index));
	}
}
