/*
 * Lists the user's own filter rules, read from a per-app file, and lets the user add, edit, copy,
 * swipe away or undo-remove them. The list filters is the shared state: onViewCreated creates it
 * together with its adapter, and each edit changes it on the main thread and tells the adapter the
 * exact range. The matching change to the FilterEngine runs later on an AsyncTasks background
 * task. Rows are shown newest first, and new rules are inserted at the top.
 */
package app.subscription;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.widget.TitleBar;

import app.filter.FilterEngine;
import app.log.CacheUtils;
import app.sections.ItemViewAdapter;
import app.sections.ItemViewHolder;
import app.sections.ViewProvider;
import app.ui.fragment.ListFragment;
import app.ui.util.ToastUtils;
import app.ui.util.ViewUtil;
import app.util.AsyncTasks;
import app.util.FileUtils;
import app.util.LinkUtils;
import app.util.TitleBarUtils;
import app.view.rx.RxAdapters;
import app.di.AppAccessors;
import d.h.g.list.DialogBuilder;
import d.h.g.snackbar.Snackbar;
import io.reactivex.rxjava3.core.Single;

import mark.viaa.gp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

/**
 * The Custom Filters feature allows the user to block certain requests
 * using a custom filter to their own specifications.
 */
public class CustomFiltersFragment extends ListFragment {

    /**
     * Set by CustomFiltersFragmentAccessor from onAttach.
     */
    public FilterEngine filterStore;

    public String filterFile;
    /**
     * Backing list of the adapter, with the newest rule at index 0, and each change to it is
     * paired with a matching notify call.
     */
    public List<String> filters;
    public ItemViewAdapter<String> adapter;

    /**
     * Receives the file's lines on the main thread once the read started in onViewCreated
     * finishes, so for lines a, b, c the view shows c, b, a.
     */
    private void onFiltersLoaded(List list) {
        // List the most recently added filters first.
        Collections.reverse(list);

        // Clears and refills the list rather than reassigning it, so the adapter still sees the
        // list it was built with.
        filters.clear();
        filters.addAll(list);

        adapter.notifyDataSetChanged();
        setShowingEmpty(list.isEmpty());
    }

    private void onClearClicked(View clearButton) {
        showClearAllDialog();
    }

    private void onAddClicked(View addButton) {
        addFilter();
    }

    private void onFilterDropped(int position) {
        removeFilter(position);
    }

    private void storeFilter(String filter) {
        filterStore.addRule(filter);
    }

    /**
     * The engine removal is queued on a background task, so it may finish after the row has
     * already left the list.
     */
    public final void removeFilterAsync(String filter) {
        AsyncTasks.execute(() -> removeFromStore(filter));
    }

    private void removeFromStore(String filter) {
        filterStore.removeRule(filter);
    }

    /**
     * Called from the snackbar action, it re-adds the rule to the engine in the background and
     * puts the text back into the list.
     */
    private void undoRemove(String filter, int index) {
        storeFilterAsync(filter);

        // Puts the filter back at its old index so the list order is restored; if the list has
        // shrunk since, the filter goes at the end instead.
        int at = Math.min(index, filters.size());
        filters.add(at, filter);

        adapter.notifyItemInserted(at);
        updateEmptyState();
    }

    /**
     * Handles OK in the edit dialog, where oldText is the text shown when the dialog opened, which
     * is empty for a new rule.
     */
    private void onEditConfirmed(boolean newEntry, String oldText, int position, View view, DialogBuilder.ActionDialogCallback result) {
        // showEditDialog adds a single edit field, so any other input count is ignored.
        if (result.inputs.length != 1) {
            return;
        }

        final String newText = result.inputs[0];
        if (newText == null || newText.isEmpty()) {
            return;
        }

        // The new text may hold several lines, and addFilters keeps the valid ones at the top of
        // the list.
        if (newEntry) {
            addFilters(newText, 0);
        } else if (!oldText.equals(newText)) {
            filters.remove(position);
            adapter.notifyItemRemoved(position);
            addFilters(newText, 0);
            removeFilterAsync(oldText);
        }
    }

    /**
     * Opens a fixed external help page from the clear-all dialog's neutral button.
     */
    private void openFilterHelp(View view) {
        LinkUtils.openUrl(requireContext(), "https://help.eyeo.com/en/adblockplus/how-to-write-filters");
    }

    private void onEditItem(View v, int position) {
        showEditDialog(position);
    }

    /**
     * index is the entry picked in the long-press menu: 0 copies the rule text, 1 removes it
     * through the same undo path as a swipe, and other values do nothing.
     */
    private void onItemMenuSelected(final int position, AdapterView adapter, View view, int index, long id) {
        String filter = filters.get(position);

        switch (index) {
            case 0: {
                ToastUtils.copyText(requireContext(), filter, R.string.s_);
                break;
            }

            case 1: {
                onFilterDropped(position);
                break;
            }
        }
    }

    private boolean onItemLongClick(View v, final int position) {
        // The menu entries are built in the order that the switch in onItemMenuSelected expects:
        // copy, then remove.
        DialogBuilder.with(requireContext())
                .setItems(new String[]{requireContext().getString(R.string.r), requireContext().getString(R.string.t)}, (parent, view, index, id) -> CustomFiltersFragment.this.onItemMenuSelected(position, parent, view, index, id)).showAt(v);

        return true;
    }

    public final void updateEmptyState() {
        setShowingEmpty(filters.isEmpty());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        filterFile = FileUtils.getCustomFile(requireContext());

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        filters = new ArrayList<>();
        adapter = new ItemViewAdapter<String>(ViewProvider.textOnly(), filters) {
            @Override
            public void bindItem(ItemViewHolder holder, String object, int position) {
                holder.setText2(ViewProvider.titleId, object);
            }
        };

        // Swiping an item removes it.
        new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(0, 16) {

                    // Dragging is off because the drag flags are 0 and onMove returns false, and
                    // swipe flag 16 is ItemTouchHelper.START, so only a swipe toward the start
                    // edge removes a row.
                    @Override
                    public boolean onMove(RecyclerView recyclerView,
                                     RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                        // The adapter position is read at swipe time, and removeFilter ignores a
                        // value outside the list, such as NO_POSITION (-1).
                        int position = viewHolder.getAbsoluteAdapterPosition();
                        onFilterDropped(position);
                    }
                }
        ).attachToRecyclerView(recyclerView);

        // A tap opens the edit dialog for that row, and a long press opens the copy/remove menu.
        adapter.setOnItemClickListener((v, position) -> onEditItem(v, position));
        adapter.setOnItemLongClickListener((v, position) -> onItemLongClick(v, position));

        recyclerView.setAdapter(adapter);

        // Reads the file on the io scheduler and delivers the result on the main thread. The
        // stream is handed to RxAdapters with the view's lifecycle owner, and a read error is only
        // logged through Timber.
        Single.just(filterFile).map(FileUtils::readLines).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).to(
                RxAdapters.fromFlowable(getViewLifecycleOwner())
        ).subscribe(filters -> onFiltersLoaded(filters), Timber::w);
    }

    /**
     * Called when the TitleBar is being created.
     */
    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        TitleBarUtils.setTitleRes(titleBar, R.string.dx);

        // The first menu item, with a generated id, opens the clear-all dialog, and the second one
        // adds a rule.
        titleBar.addMenuItem(new TitleBar.MenuItem(ViewUtil.generateViewId(), 0, null, getString(R.string.i5)), this::onClearClicked);
        titleBar.addMenuItem(TitleBar.MenuItem.fromResources(requireContext(), R.drawable.b7, R.string.a8), this::onAddClicked);
    }

    /**
     * Splits text on newlines and inserts each line that CacheUtils.parse accepts, in order, from
     * position onward. For "a\nbad\nb" at position 0 with bad rejected, a goes to 0 and b to 1,
     * and a single notifyItemRangeInserted(0, 2) covers both.
     */
    public final void addFilters(String text, int position) {
        String[] lines = text.split("\n");
        int add = 0;

        for (String line : lines) {
            // Ensure the filter is valid before adding it
            String filter = CacheUtils.parse(line);
            if (filter != null) {
                // The raw line is what goes to both the engine and the list, and the parse result
                // only decides whether it is accepted.
                storeFilterAsync(line);

                filters.add(position + add, line);
                add++;
            }
        }

        // Runs even when no line was valid, with a count of zero.
        adapter.notifyItemRangeInserted(position, add);
        recyclerView.smoothScrollToPosition(position);
        updateEmptyState();
    }

    /**
     * Called when the Add filter button is clicked.
     */
    public final void addFilter() {
        // -1 tells showEditDialog to open an empty dialog for a new entry.
        showEditDialog(-1);
    }

    public final void storeFilterAsync(String filter) {
        AsyncTasks.execute(() -> storeFilter(filter));
    }

    /**
     * Remove the filter currently in the specified position.
     *
     * @param position the adapter position of the filter to remove
     */
    public final void removeFilter(int position) {
        // Guards against a list that is still null before onViewCreated, and against stale
        // positions from swipes or menus.
        if (filters == null || position < 0 || position >= filters.size()) {
            return;
        }

        final String filter = filters.remove(position);

        removeFilterAsync(filter);

        adapter.notifyItemRemoved(position);
        updateEmptyState();

        // The snackbar's action reinserts this filter through undoRemove, using the position it
        // held before removal.
        new Snackbar(getActivity(),
                getString(R.string.j9, filter),
                getString(R.string.sx), () -> undoRemove(filter, position)
        ).show();
    }

    public final void showEditDialog(final int position) {
        // Any negative position means a new entry with empty text. Otherwise the current text
        // becomes both the dialog's initial value and the oldText that onEditConfirmed compares
        // against.
        final boolean newEntry = position < 0;
        final String text = newEntry ? "" : filters.get(position);

        DialogBuilder.with(requireContext()).setTitle(R.string.dw).addEditText(1, text, R.string.dw, 5)
                .setPositiveButton(android.R.string.ok, (view, result) -> onEditConfirmed(newEntry, text, position, view, result)).setNegativeButton(android.R.string.cancel, null).show();
    }

    public final void showClearAllDialog() {
        DialogBuilder.with(requireContext()).setTitle(R.string.i5)
                .setMessage(R.string.oh)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.jn, this::openFilterHelp)
                .show();
    }

    /**
     * Injects this fragment's dependencies.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppAccessors.getBrowserFromContext(context).injectDialog(this);
    }
}
