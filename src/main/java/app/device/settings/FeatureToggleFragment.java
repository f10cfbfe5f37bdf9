/*
 * Shows a one-row settings list whose checkable row mirrors one setting held in the web settings
 * flags of SettingsStore2. onViewCreated reads the setting, builds the row and registers a click
 * listener. Each click flips the row's checked state, refreshes its subtitle, redraws that
 * position and writes the new value back. Reading goes through isFlag8388608, while writing goes
 * through setFeature on the same flags object.
 */
package app.device.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.valmeno.support.widget.TitleBar;

import app.adapter.MultiTypeAdapter;
import app.list.item.ItemActionListener;
import app.list.item.ItemBinder;
import app.list.item.CheckableDetailItem;
import app.list.item.CheckableItemDelegate;

import app.di.AppAccessors;
import app.ui.fragment.ListFragment;
import app.util.TitleBarUtils;
import app.settings2.SettingsStore2;
import app.settings2.WebSettingsFlags;

import java.util.ArrayList;
import java.util.List;

import mark.viaa.gp.R;

public class FeatureToggleFragment extends ListFragment {
    public SettingsStore2 prefs;
    public MultiTypeAdapter adapter;

    // lifecycle-methods

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // prefs has to be assigned before isFeatureEnabled runs a few lines below, because that
        // method dereferences it.
        prefs = AppAccessors.getAppSettingsAccess();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        final List<Object> items = new ArrayList<>();
        // The state is read once, so the checkbox and its subtitle start from the same value.
        final boolean enabled = isFeatureEnabled();
        // The subtitle changes with the state, so it is computed through getToggleTitle, as the
        // click handler does.
        items.add(new CheckableDetailItem(1,
                getString(R.string.cp),
                getToggleTitle(enabled),
                enabled));

        adapter = new MultiTypeAdapter(items);

        ItemBinder switchDelegate = new CheckableItemDelegate();
        // The cast picks the listener's item type so the method reference matches
        // CheckableDetailItem.
        switchDelegate.setActionListener((ItemActionListener<CheckableDetailItem>) this::onToggleClicked);
        adapter.register(CheckableDetailItem.class, switchDelegate);

        recyclerView.setAdapter(adapter);
    }

    @Override public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        TitleBarUtils.setTitle(titleBar, getString(R.string.cp));
    }

    /**
     * The order matters: the subtitle is derived from the already flipped state, the row is then
     * told to rebind, and only then is the value persisted.
     */
    private void onToggleClicked(View view, int position, CheckableDetailItem item) {
        item.setChecked(!item.isChecked());
        item.setSubtitle(getToggleTitle(item.isChecked()));
        adapter.notifyItemChanged(position);
        saveToggle(item.isChecked());
    }

    public final String getToggleTitle(boolean enabled) {
        // When enabled, the text comes from R.string.cq; otherwise it comes from R.string.cg.
        return getString(enabled ? R.string.cq : R.string.cg);
    }

    public final boolean isFeatureEnabled() {
        return prefs.getWebSettingsFlags().isFlag8388608();
    }

    public final void saveToggle(boolean enabled) {
        // Read-modify-write: the whole flags object is fetched, one setting is changed and the
        // object is stored back.
        WebSettingsFlags webSettings = prefs.getWebSettingsFlags();
        webSettings.setFeature(enabled);
        prefs.setWebSettingsFlags(webSettings);
    }
}
