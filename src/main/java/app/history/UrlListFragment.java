/*
 * Builds the history list in code, with a search field, a clear button and a RecyclerView, and
 * drives it all through a PlaylistViewModel shared with the parent fragment. The view model's
 * items feed the adapter, and its loading value says whether more pages remain; binding the last
 * row while more remain asks for the next 120. Taps and menu choices pass URLs or items back to
 * the view model, which does the opening, deleting and clearing.
 */
package app.history;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.di.AppAccessors;
import app.model.HistoryItem;
import app.sections.BaseListAdapter;
import app.sections.ItemViewHolder;
import app.ui.util.ToastUtils;
import app.ui.util.ViewUtil;

import d.h.g.list.DialogBuilder;

import java.util.ArrayList;

/**
 * The library's history page: visited pages newest first, loaded 120 at a time, with search;
 * a page opens here, in a new tab or behind, goes to the home page, is copied or deleted, and
 * the history can be cleared.
 */
public class UrlListFragment extends Fragment {
    /**
     * Ids generated once per class load and set on each row's two TextViews, so bindItem can find
     * them through setText2.
     */
    public static final int TITLE_ID = ViewUtil.generateViewId();
    public static final int URL_ID = ViewUtil.generateViewId();

    public PlaylistViewModel viewModel;
    public BaseListAdapter<HistoryItem> adapter;
    /**
     * Whether another page can be loaded; kept in step with the view model's loading value.
     */
    public boolean hasMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(context);
        search.setHint(mark.viaa.gp.R.string.a2);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reloads the list with the trimmed text as the filter.
                viewModel.loadFiltered(s.toString().trim());
            }
        });
        TextView clear = new TextView(context);
        clear.setText(mark.viaa.gp.R.string.clear_history);
        clear.setOnClickListener(v -> confirmClear());
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BaseListAdapter<HistoryItem>(new ArrayList<>()) {
            @Override
            public void bindItem(ItemViewHolder holder, HistoryItem item, int position) {
                holder.setText2(TITLE_ID, item.getTitle());
                holder.setText2(URL_ID, item.getUrl());
                // Reaching the last row while more remain loads the next 120; each later bind of
                // that row while hasMore is still true asks again.
                if (hasMore && position == getItemCount() - 1) {
                    viewModel.loadItems(120);
                }
            }

            @Override
            public View createItemView(Context context, ViewGroup parent) {
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                int padding = ViewUtil.dpToPx(context, 12F);
                row.setPadding(padding, padding, padding, padding);
                TextView title = new TextView(context);
                title.setId(TITLE_ID);
                title.setSingleLine(true);
                TextView url = new TextView(context);
                url.setId(URL_ID);
                url.setSingleLine(true);
                row.addView(title);
                row.addView(url);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return row;
            }
        };
        // A tap opens the page with mode 0, as the menu uses 2 and 1 for its two open choices.
        adapter.setOnItemClickListener((view, position) -> viewModel.addToQueue(adapter.getItem(position).getUrl(), 0));
        adapter.setOnItemLongClickListener((view, position) -> {
            showItemMenu(view, position);
            return true;
        });
        list.setAdapter(adapter);
        layout.addView(search);
        layout.addView(clear);
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the parent fragment, so pages under the same parent share one view model; the
        // listeners built in onCreateView reach it through this field.
        viewModel = new ViewModelProvider(requireParentFragment(), AppAccessors.getViewModelAccess()).get(PlaylistViewModel.class);
        // The adapter gets its own copy, so later changes to the list the view model holds do not
        // alter the rows shown.
        viewModel.items.observe(getViewLifecycleOwner(), items -> adapter.setItems(new ArrayList<>(items)));
        // A null value counts as no more pages.
        viewModel.loading.observe(getViewLifecycleOwner(), more -> hasMore = more != null && more);
        viewModel.reloadFirstPage();
    }

    public final void showItemMenu(View anchor, int position) {
        HistoryItem item = adapter.getItem(position);
        DialogBuilder.with(requireContext())
                .setItems(new String[]{getString(mark.viaa.gp.R.string.aa), getString(mark.viaa.gp.R.string.ab),
                        getString(mark.viaa.gp.R.string.ar), getString(mark.viaa.gp.R.string.o),
                        getString(mark.viaa.gp.R.string.t)}, (parent, view, which, id) -> {
                    // Choice 0 opens with mode 2 and choice 1 with mode 1.
                    if (which == 0 || which == 1) {
                        viewModel.addToQueue(item.getUrl(), 2 - which);
                    } else if (which == 2) {
                        viewModel.removeItem(item);
                    } else if (which == 3) {
                        ToastUtils.copyText(requireContext(), item.getUrl(), mark.viaa.gp.R.string.sa);
                    } else {
                        // The last choice removes the row from the adapter at once instead of
                        // waiting for the view model's list to change.
                        viewModel.removeAndDelete(position);
                        adapter.removeItem(position);
                    }
                })
                .showAt(anchor);
    }

    /** Clears the whole history. */
    public final void confirmClear() {
        // The whole history goes only after the user confirms, by clearing everything since time
        // 0.
        ToastUtils.showConfirmDialog(requireContext(), mark.viaa.gp.R.string.clear_history, mark.viaa.gp.R.string.clear_history_confirm,
                (view, callback) -> viewModel.clearSince(0));
    }
}
