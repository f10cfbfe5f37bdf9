/*
 * Shows two checkable rows bound directly to WebSettingsFlags in SettingsStore2, with no view
 * model. Every read fetches the flags fresh from the store, and every write saves them back and
 * marks ToolbarFlags as changed. Row 1 toggles the reading mode flag and rebuilds both rows,
 * because row 2 is built from that flag too. Row 2 toggles the tap-to-turn setting and redraws
 * only itself.
 */
package app.device.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;

import com.valmeno.support.widget.TitleBar;

import app.list.item.CheckableDetailItem;
import app.list.item.CheckableItemDelegate;
import app.list.item.ItemActionListener;
import app.list.item.ItemBinder;
import app.list.item.MenuItemDiffCallback;

import app.settings2.SettingsStore2;
import app.settings2.ToolbarFlags;
import app.settings2.WebSettingsFlags;
import app.ui.fragment.ListFragment;
import app.util.TitleBarUtils;
import app.di.AppAccessors;
import app.adapter.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.viaa.gp.R;

public class ReadingSettingsFragment extends ListFragment {
    public SettingsStore2 settings;
    public MultiTypeAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fetched here, before refreshItems runs, because every flag read below goes through it.
        settings = AppAccessors.getAppSettingsAccess();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MultiTypeAdapter(Collections.emptyList());
        ItemBinder binder = new CheckableItemDelegate();
        binder.setActionListener(
                (ItemActionListener<CheckableDetailItem>) (v, position, item) -> onSettingClick(v, position, item));
        adapter.register(CheckableDetailItem.class, binder);
        recyclerView.setAdapter(adapter);
        refreshItems();
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, getString(R.string.dm));
    }

    public final String getSwitchLabel(final boolean enabled) {
        return getString(enabled ? R.string.dn : R.string.cg);
    }

    /**
     * Reads the reading mode flag that row 1 shows and that also feeds row 2's last argument.
     */
    public final boolean isNightMode() {
        WebSettingsFlags flags = settings.getWebSettingsFlags();
        return flags.isReadingMode();
    }

    /**
     * Inverts the stored disabled flag, so a stored true shows row 2 unchecked.
     */
    public final boolean isTapToTurn() {
        WebSettingsFlags flags = settings.getWebSettingsFlags();
        return !flags.isTapToTurnDisabled();
    }

    /**
     * Both rows are rebuilt from the stored flags each time. Row 2 gets the inverse of the row 1
     * flag as its last argument, so reading mode on gives false. The diff is taken against the
     * adapter's old list before it is replaced.
     */
    public final void refreshItems() {
        List<Object> items = new ArrayList<>();
        final boolean nightMode = isNightMode();
        items.add(new CheckableDetailItem(1, getString(R.string.dm), getSwitchLabel(nightMode), nightMode));
        items.add(new CheckableDetailItem(2, getString(R.string.cb), null, isTapToTurn(), !nightMode));
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new MenuItemDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        result.dispatchUpdatesTo(adapter);
    }

    /**
     * Stores the inverse: enabled true saves tapToTurnDisabled as false.
     */
    public final void setScreenOn(final boolean enabled) {
        WebSettingsFlags flags = settings.getWebSettingsFlags();
        flags.setTapToTurnDisabled(!enabled);
        settings.setWebSettingsFlags(flags);
        ToolbarFlags.getInstance().setChanged(true);
    }

    /**
     * Writes the reading mode flag that row 1 displays.
     */
    public final void setAutoRotate(final boolean enabled) {
        WebSettingsFlags flags = settings.getWebSettingsFlags();
        flags.setReadingMode(enabled);
        settings.setWebSettingsFlags(flags);
        ToolbarFlags.getInstance().setChanged(true);
    }

    /**
     * Row 2 flips its own item and redraws it before saving, and the save reads the new checked
     * state from the item. Row 1 saves first and then rebuilds the list from the store, since row
     * 2 depends on it. Other ids do nothing.
     */
    private void onSettingClick(View v, int position, CheckableDetailItem item) {
        final int id = item.getId();
        if (id != 1) {
            if (id == 2) {
                item.setChecked(!item.isChecked());
                adapter.notifyItemChanged(position);
                setScreenOn(item.isChecked());
            }
        } else {
            final boolean checked = !item.isChecked();
            setAutoRotate(checked);
            refreshItems();
        }
    }
}
