/*
 * Builds a list of settings items whose states come from SettingsStore2 and its WebSettingsFlags
 * object. Tapping an item flips it, writes the changed flags back and redraws that row, and most
 * flag changes also call setFlag128(true) on ToolbarFlags. The mode item opens a single-choice
 * dialog, and toSortIndex and applyChoice convert between stored mode and list position. The reset
 * item either opens FlagSelectFragment directly or first asks for confirmation through a dialog
 * with a required checkbox.
 */
package app.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.widget.TitleBar;

import d.h.g.list.DialogBuilder;

import app.ui.util.FragmentNav;
import app.ui.util.ThemeUtils;
import app.ui.util.ToastUtils;
import app.ui.fragment.ListFragment;
import app.util.TitleBarUtils;
import app.settings2.SettingsStore2;
import app.settings2.ToolbarFlags;
import app.settings2.WebSettingsFlags;
import app.di.AppAccessors;
import app.list.item.ItemAdapter;
import app.list.item.MenuItem;

import java.util.ArrayList;
import java.util.List;

import mark.viaa.gp.R;

public class MainSettingsFragment extends ListFragment implements ItemAdapter.ItemClickListener {

    public final SettingsStore2 store = AppAccessors.getAppSettingsAccess();
    /**
     * Fetched once when the fragment is built; every toggle changes this same object and saves it
     * whole, so edits build up in one instance.
     */
    public final WebSettingsFlags prefs = store.getWebSettingsFlags();
    public ItemAdapter adapter;

    @Override
    public void onItemClick(View itemRoot, int position, MenuItem item) {
        final int id = item.getId();
        // The branch is chosen by the item's id, not its row; position only tells which row to
        // redraw.
        if (id == 6) {
            // The value toggleSelected returns is the one saved, so the stored flag always matches
            // the displayed state.
            prefs.setPopupEnabled(item.toggleSelected());
            store.setWebSettingsFlags(prefs);
            ToolbarFlags.getInstance().setFlag128(true);
        }
        else if (id == 0) {
            // Hide-link is stored on the store itself rather than in prefs, so no
            // setWebSettingsFlags call follows.
            store.setHideLink(item.toggleSelected());
        }
        else if (id == 2) {
            prefs.setNoImage(item.toggleSelected());
            store.setWebSettingsFlags(prefs);
        }
        else if (id == 3) {
            prefs.setNoJs(item.toggleSelected());
            store.setWebSettingsFlags(prefs);
            ToolbarFlags.getInstance().setFlag128(true);
        }
        else if (id == 4) {
            prefs.setHideBottomBar(item.toggleSelected());
            store.setWebSettingsFlags(prefs);
            ToolbarFlags.getInstance().setFlag128(true);
        }
        else if (id == 5) {
            prefs.setHardwareAccelerate(item.toggleSelected());
            store.setWebSettingsFlags(prefs);
            ToolbarFlags.getInstance().setFlag128(true);
            // The message dialog appears only when the option is switched on.
            if (item.isSelected()) {
                ToastUtils.showMessageDialog(requireContext(), getString(R.string.tp), getString(R.string.tq));
            }
        }
        else if (id == 7) {
            // The dialog preselects the current mode's position, and nothing is saved until a
            // choice calls applyChoice.
            DialogBuilder.with(requireContext())
                    .setTitle(R.string.bs)
                    .setSingleChoiceItems(R.array.b, toSortIndex(prefs.getMode()), (dialog, itemView, which, text) -> applyChoice(item, position, dialog, itemView, which, text)).show();
        }
        else if (id == 8) {
            prefs.setDisableQuic(item.toggleSelected());
            store.setWebSettingsFlags(prefs);
            ToolbarFlags.getInstance().setFlag128(true);
        }
        else if (id == 9) {
            prefs.setNoHistory(item.toggleSelected());
            store.setWebSettingsFlags(prefs);
            ToolbarFlags.getInstance().setFlag128(true);
        }
        else if (id == 10) {
            onResetClicked();
        }
        // Runs after every branch, including mode and reset, where nothing has changed yet; a
        // later mode choice redraws the row again in applyChoice.
        adapter.notifyItemChanged(position);
    }

    private void applyChoice(MenuItem item, int position, AdapterView parent, View view, int which, long row) {
        // Positions 0, 1 and 2 map to modes 1, 2 and 3, so which must stay within 0 to 2.
        prefs.setMode(new int[]{1, 2, 3}[which]);
        store.setWebSettingsFlags(prefs);
        ToolbarFlags.getInstance().setFlag128(true);
        // The title is re-read from R.array.b through toSortIndex, so it always shows the entry
        // for the mode just saved.
        item.setTitle(ThemeUtils.getArrayItem(requireContext(), R.array.b, toSortIndex(prefs.getMode())));
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final List<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(6, getString(R.string.na), getString(R.string.nb), prefs.isPopupEnabled()));
        items.add(new MenuItem(0, getString(R.string.of), store.isHideLink()));
        items.add(new MenuItem(4, getString(R.string.mt), prefs.isHideBottomBar()));
        // The hardware-acceleration item needs API 19 and the history item needs API 26; on older
        // devices the rows are not created.
        if (Build.VERSION.SDK_INT >= 19) {
            items.add(new MenuItem(5, getString(R.string.tp), prefs.isHardwareAccelerate()));
        }
        if (Build.VERSION.SDK_INT >= 26) {
            items.add(new MenuItem(9, getString(R.string.rk), getString(R.string.rl), prefs.isNoHistory()));
        }
        items.add(new MenuItem(10, getString(R.string.rs), getString(R.string.ru)));
        adapter = new ItemAdapter(items);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Both arguments are ignored; confirming only navigates.
     */
    private void openSubSettings(View dialogLayout, DialogBuilder.ActionDialogCallback callback) {
        FragmentNav.navigate(this, FlagSelectFragment.class);
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        TitleBarUtils.setTitleRes(titleBar, R.string.o7);
    }

    // Maps the stored mode to its position in R.array.b
    public final int toSortIndex(int mode) {
        // Mode 2 gives 1 and mode 3 gives 2, while mode 1 or any unknown value falls back to 0,
        // the first entry.
        switch (mode) {
            case 2:
                return 1;
            case 3:
                return 2;
            default:
                return 0;
        }
    }

    public final void onResetClicked() {
        // A nonzero mask means flags were already chosen, so the confirmation dialog is skipped;
        // otherwise OK works only once the checkbox is ticked.
        if (store.getSelectedFlags() != 0) {
            FragmentNav.navigate(this, FlagSelectFragment.class);
        } else {
            DialogBuilder.with(requireContext())
                    .setTitle(R.string.rs)
                    .setMessage(R.string.kc)
                    .setCheckBox(R.string.rt, false)
                    .setRequireCheck(true)
                    .setPositiveButton(android.R.string.ok, (v, callback) -> openSubSettings(v, callback))
                    .setNegativeButton(android.R.string.cancel, null).show();
        }
    }
}
