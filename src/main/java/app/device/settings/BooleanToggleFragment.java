/*
 * Shows a one-row list whose switch mirrors an inverted bit of the web settings flags.
 * onViewCreated reads the stored state to build the row. Each tap then flips the row, updates its
 * subtitle, redraws it and writes the new state back. The settings field is only assigned in
 * onViewCreated, so isActive and saveActive depend on that method having run first.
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

public class BooleanToggleFragment extends ListFragment {

    public SettingsStore2 settings;
    public MultiTypeAdapter adapter;

    /**
     * The item is flipped in place before anything else, so the redraw and saveActive both see the
     * new value.
     */
    private void onItemClick(View view, int position, CheckableDetailItem item) {
        item.setChecked(!item.isChecked());
        item.setSubtitle(labelFor(item.isChecked()));

        adapter.notifyItemChanged(position);

        saveActive(item.isChecked());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before isActive below, which reads through this field.
        settings = AppAccessors.getAppSettingsAccess();

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        List<Object> items = new ArrayList<>();

        boolean checked = isActive();
        // Id 1 marks the only row. Its subtitle comes from labelFor, so the text and the switch
        // start out matching.
        items.add(new CheckableDetailItem(1, getString(R.string.ml), labelFor(checked), checked));

        adapter = new MultiTypeAdapter(items);

        ItemBinder<CheckableDetailItem> binder = new CheckableItemDelegate();
        binder.setActionListener(this::onItemClick);

        adapter.register(CheckableDetailItem.class, binder);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);

        TitleBarUtils.setTitle(titleBar, getString(R.string.ml));
    }

    /**
     * Picks one of two resource strings for the subtitle. It is reused on every tap so the label
     * follows the switch.
     */
    public final String labelFor(boolean checked) {
        return getString(checked ? R.string.bu : R.string.mm);
    }

    // The stored flag is the inverse of the shown switch state
    public final boolean isActive() {
        WebSettingsFlags flags = settings.getWebSettingsFlags();

        // For example, a stored false bit makes the row show as checked.
        return !flags.isFlag32768();
    }

    /**
     * Read-modify-write of the whole flags object: only this bit is changed before the object is
     * stored. For example, checked true stores the bit as false.
     */
    public final void saveActive(boolean checked) {
        WebSettingsFlags flags = settings.getWebSettingsFlags();
        flags.setFlag32768(!checked);
        settings.setWebSettingsFlags(flags);
    }
}
