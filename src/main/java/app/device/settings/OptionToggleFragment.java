/*
 * Shows a one-row list whose switch directly mirrors flag16777216 of the web settings flags.
 * onViewCreated builds the row from the stored value. Each tap flips the row, refreshes its
 * subtitle from labelFor, redraws only that row and writes the new value back. settings is
 * assigned in onViewCreated before anything reads it.
 */
package app.device.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.MultiTypeAdapter;
import app.di.AppAccessors;
import app.list.item.CheckableDetailItem;
import app.list.item.CheckableItemDelegate;
import app.list.item.ItemBinder;
import app.settings2.SettingsStore2;
import app.settings2.WebSettingsFlags;
import app.ui.fragment.ListFragment;
import app.util.TitleBarUtils;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import mark.viaa.gp.R;

public class OptionToggleFragment extends ListFragment {

    public SettingsStore2 settings;
    public MultiTypeAdapter adapter;

    /**
     * Flipping happens first so the subtitle, the redraw and the saved value all use the new
     * state.
     */
    private void onItemClick(View view, int position, CheckableDetailItem item) {
        item.setChecked(!item.isChecked());
        item.setSubtitle(labelFor(item.isChecked()));

        adapter.notifyItemChanged(position);

        saveEnabled(item.isChecked());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // isEnabled below reads through this field, so this assignment comes first.
        settings = AppAccessors.getAppSettingsAccess();

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        List<Object> items = new ArrayList<>();

        boolean checked = isEnabled();
        // The single row gets id 1. Its subtitle is chosen by labelFor, so the label matches the
        // switch from the start.
        items.add(new CheckableDetailItem(1, getString(R.string.kr), labelFor(checked), checked));

        adapter = new MultiTypeAdapter(items);

        ItemBinder<CheckableDetailItem> binder = new CheckableItemDelegate();
        binder.setActionListener(this::onItemClick);

        adapter.register(CheckableDetailItem.class, binder);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);

        TitleBarUtils.setTitle(titleBar, getString(R.string.kr));
    }

    /**
     * Chooses between two resource strings by state. It is called again after every tap.
     */
    public final String labelFor(boolean checked) {
        return getString(checked ? R.string.ks : R.string.cg);
    }

    public final boolean isEnabled() {
        WebSettingsFlags flags = settings.getWebSettingsFlags();

        return flags.isFlag16777216();
    }

    /**
     * Unlike an inverted toggle, the bit is stored exactly as shown. Other flag fields are left as
     * they were read.
     */
    public final void saveEnabled(boolean checked) {
        WebSettingsFlags flags = settings.getWebSettingsFlags();
        flags.setFlag16777216(checked);
        settings.setWebSettingsFlags(flags);
    }
}
