/*
 * Shows six checkable rows whose checked states mirror the bits of one integer mask kept in
 * SettingsStore2, with row i tied to bit 1 << i. onAttach hands the fragment to injectTab, and
 * store must be set by the time onViewCreated reads the mask. A tap toggles that row's bit through
 * updateMask, which writes the whole mask back to the store at once, and then only that row is
 * redrawn. A title-bar item opens an information dialog.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.widget.TitleBar;

import d.h.g.list.DialogBuilder;
import app.sections.BaseListAdapter;
import app.sections.ItemViewHolder;
import app.list.item.CheckItemView;
import app.util.TitleBarUtils;
import app.settings2.SettingsStore2;
import app.ui.fragment.ListFragment;
import app.di.AppAccessors;

import java.util.ArrayList;
import java.util.List;

import mark.viaa.gp.R;
import androidx.recyclerview.widget.DefaultItemAnimator;

public class FlagSelectFragment extends ListFragment {

    /**
     * Working copy of the stored mask; it is loaded in onViewCreated and kept equal to the stored
     * value after every toggle.
     */
    public int selectedMask = 0;
    public BaseListAdapter<String> adapter;
    public SettingsStore2 store;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectedMask = store.getSelectedFlags();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        List<String> items = new ArrayList<String>();
        items.add(getString(R.string.pd));
        items.add(getString(R.string.p9));
        items.add(getString(R.string.pa));
        items.add(getString(R.string.p_));
        items.add(getString(R.string.pc));
        items.add(getString(R.string.pb));
        adapter = new BaseListAdapter<String>(items) {
            @Override
            public View createItemView(Context context, ViewGroup parent) {
                final CheckItemView view = new CheckItemView(context);
                view.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
                return view;
            }

            @Override
            public void bindItem(ItemViewHolder vh, String content, int position) {
                // The row position picks one bit: position 2 gives 1 << 2 = 4, so that row shows
                // checked when mask & 4 is nonzero.
                final int bit = 1 << position;
                vh.setChecked(CheckItemView.checkId, (bit & selectedMask) != 0);
                vh.setText2(CheckItemView.titleId, content);
                vh.setVisible(CheckItemView.subtitleId, false);
            }
        };
        // The click recomputes the same bit as bindItem, so the toggled bit and the redrawn
        // checkbox always refer to the same row.
        adapter.setOnItemClickListener((itemView, position) -> {
            final int bit = 1 << position;
            updateMask(bit);
            adapter.notifyItemChanged(position);
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * The dialog's OK button has no listener, so it only closes the dialog.
     */
    private void onInfoClicked(View v) {
        DialogBuilder.with(requireContext()).setTitle(R.string.rs).setMessage(R.string.kc)
        .setPositiveButton(android.R.string.ok, null)
        .show();
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, getString(R.string.rs));
        titleBar.addMenuItem(new TitleBar.MenuItem(0, 0, null, getString(R.string.i5)), v -> onInfoClicked(v));
    }

    // Toggles the given bit in the mask and stores the result
    public final void updateMask(int bit) {
        // A set bit is cleared and a clear bit is set: mask 5 with bit 4 becomes 1, and mask 1
        // with bit 4 becomes 5.
        if ((selectedMask & bit) == bit) {
            selectedMask = selectedMask & ~bit;
        } else {
            selectedMask |= bit;
        }
        // Every toggle saves right away, so there is no separate save step and leaving the screen
        // loses nothing.
        store.setSelectedFlags(selectedMask);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppAccessors.getBrowserFromContext(context).injectTab(this);
    }
}
