/*
 * Shows a four-row settings list for request blocking and writes each toggle straight into the
 * injected SettingsStore2. onAttach has the injector fill settings and repository, which
 * onViewCreated and the click handler both read. Toggling row 1 flips a web-settings flag and
 * rewrites that row's subtitle, and toggling row 2 only records the allow-list choice and marks a
 * pending change. Rows 3 and 4 open the custom-filter and subscription screens. A pending
 * allow-list choice reaches the FilterEngine on a background task when the fragment pauses.
 */
package app.subscription;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.widget.TitleBar;

import app.filter.FilterEngine;
import app.list.item.ItemAdapter;
import app.list.item.MenuItem;
import app.settings2.SettingsStore2;
import app.settings2.ToolbarFlags;
import app.settings2.WebSettingsFlags;
import app.ui.fragment.ListFragment;
import app.ui.util.FragmentNav;
import app.util.AsyncTasks;
import app.util.LinkUtils;
import app.util.TitleBarUtils;
import app.di.AppAccessors;
import h.a.r.config.EventTracker;

import mark.viaa.gp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Filters feature allows the user to block certain requests via
 * subscriptions or custom filters.
 */
public class AdblockSettingsFragment extends ListFragment implements ItemAdapter.ItemClickListener {

    /**
     * Filled by AdblockSettingsFragmentAccessor during onAttach, so it is null before that.
     */
    public SettingsStore2 settings;
    public FilterEngine repository;

    public ItemAdapter filterAdapter;

    /**
     * Set when row 2 is toggled, so that onPause pushes the allow-list setting to the engine.
     */
    public boolean hasPendingChange = false;

    /**
     * Runs off the main thread from onPause, and reads the stored setting rather than the row, so
     * it applies whatever value the store holds at that moment.
     */
    private void saveAcceptableAds() {
        // Ensure the Acceptable Ads option is set
        boolean enabled = settings.isAcceptableAdsEnabled();
        repository.setUseAllowList(enabled);
    }

    @Override
    public void onItemClick(View view, int position, MenuItem item) {
        // The ids match the rows built in onViewCreated, and any other id returns without
        // refreshing a row.
        switch (item.getId()) {
            case 1: {
                EventTracker.getInstance().track("adblock");

                WebSettingsFlags flags = settings.getWebSettingsFlags();
                // The boolean returned by toggleSelected is stored as the flag, so the row's
                // checked state and the stored flag stay in step.
                flags.setFlag1(item.toggleSelected());
                settings.setWebSettingsFlags(flags);

                ToolbarFlags.getInstance().setFlag128(true);

                // Uses the same subtitle choice as onViewCreated: the filter count and last-update
                // time when enabled, and a fixed string when disabled.
                String info = item.isSelected()
                        ? getString(R.string.b1, settings.getFilterCount(), LinkUtils.formatTime(settings.getLastUpdated()))
                        : getString(R.string.f9);

                item.setTitle(info);
                break;
            }

            case 2: {
                hasPendingChange = true;
                // Only the setting is stored here, and the engine is updated later from onPause.
                settings.setAcceptableAdsEnabled(item.toggleSelected());
                break;
            }

            case 3: {
                FragmentNav.navigate(this, CustomFiltersFragment.class);
                // The navigation cases return early because their rows have no state to redraw.
                return;
            }

            case 4: {
                FragmentNav.navigate(this, SubscriptionFragment.class);
                return;
            }

            default:
                return;
        }

        // Reached only by rows 1 and 2, whose checked state or title just changed.
        filterAdapter.notifyItemChanged(position);
    }

    @Override
    public void onPause() {
        if (hasPendingChange) {
            AsyncTasks.execute(() -> saveAcceptableAds());
        }

        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<MenuItem> items = new ArrayList<>();

        boolean enableAdBlock = settings.getWebSettingsFlags().isFlag1();

        String adTitle;
        if (!enableAdBlock) {
            adTitle = getString(R.string.f9);
        } else {
            adTitle = getString(R.string.b1, settings.getFilterCount(), LinkUtils.formatTime(settings.getLastUpdated()));
        }

        // Row ids 1 to 4 are the keys that onItemClick switches on.
        items.add(new MenuItem(1, getString(R.string.cc), adTitle, enableAdBlock));

        String allowInfo = getString(R.string.gi);
        items.add(new MenuItem(2, getString(R.string.gh), allowInfo, settings.isAcceptableAdsEnabled()));

        items.add(new MenuItem(3, getString(R.string.dx), getString(R.string.dy)));
        items.add(new MenuItem(4, getString(R.string.he), getString(R.string.hf)));

        filterAdapter = new ItemAdapter(items);
        filterAdapter.setListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // With the animator removed, a toggled row is redrawn without a change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(filterAdapter);
    }

    /**
     * Injects this fragment's dependencies.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both settings and repository must be set here before onViewCreated reads them.
        AppAccessors.getBrowserFromContext(context).injectAdapter(this);
    }

    /**
     * Called when the TitleBar is being created.
     */
    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        TitleBarUtils.setTitleRes(titleBar, R.string.cc);
    }
}
