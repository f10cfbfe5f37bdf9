/*
 * Builds one toggle row for each stored web-settings bit, and writes a row's new state back when
 * the row is tapped. Each row's id is its index into BITS and LABELS, which is how a click finds
 * its bit.
 */
package app.webview;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.di.AppAccessors;
import app.list.item.ItemAdapter;
import app.list.item.MenuItem;
import app.settings2.SettingsStore2;
import app.settings2.ToolbarFlags;
import app.settings2.WebSettingsFlags;
import app.ui.fragment.ListFragment;
import app.util.TitleBarUtils;

import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches for what pages may do: JavaScript, images, cookies, third-party cookies, saved
 * passwords, location, Do Not Track and web debugging. Each row is one web-settings bit.
 */
public class WebViewSettingsFragment extends ListFragment implements ItemAdapter.ItemClickListener {
    /**
     * BITS and LABELS pair by index, so they must keep the same length and order; onViewCreated
     * reads LABELS with each BITS index.
     */
    public static final int[] BITS = {8, 16, 8192, 16384, 4, 2, 128, 4096};
    public static final int[] LABELS = {mark.viaa.gp.R.string.di, mark.viaa.gp.R.string.g0, mark.viaa.gp.R.string.web_cookies,
            mark.viaa.gp.R.string.web_third_party_cookies, mark.viaa.gp.R.string.web_save_passwords, mark.viaa.gp.R.string.jt,
            mark.viaa.gp.R.string.web_do_not_track, mark.viaa.gp.R.string.web_debugging};

    public SettingsStore2 settings;

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        TitleBarUtils.setTitleRes(titleBar, mark.viaa.gp.R.string.web_settings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settings = AppAccessors.getAppSettingsAccess();
        WebSettingsFlags flags = settings.getWebSettingsFlags();
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < BITS.length; i++) {
            // A row starts selected when the stored flags already hold its bit.
            items.add(new MenuItem(i, getString(LABELS[i]), flags.hasBits(BITS[i])));
        }
        ItemAdapter adapter = new ItemAdapter(items);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position, MenuItem item) {
        // toggleSelected flips the row and returns its new state, and that state is what gets
        // stored.
        boolean on = item.toggleSelected();
        // The flags are read fresh on each click, so the write keeps any changes made elsewhere
        // since the list was built.
        WebSettingsFlags flags = settings.getWebSettingsFlags();
        flags.updateFlag(BITS[item.getId()], on);
        settings.setWebSettingsFlags(flags);
        ToolbarFlags.getInstance().setChanged(true);
    }
}
