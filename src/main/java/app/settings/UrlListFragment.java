/*
 * Lists each key of the site config store as a row and opens DomainSettingsFragment for the tapped
 * site. The store arrives in onAttach and must be set before onViewCreated, because loadSites
 * reads it there. onViewCreated registers a DetailItem delegate on an empty adapter and then loads
 * the rows. Each loadSites call rebuilds the whole list.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.MultiTypeAdapter;
import app.cache.memory.ConfigStore;
import app.device.settings.DomainSettingsFragment;
import app.di.AppAccessors;
import app.list.item.DetailItem;
import app.list.item.DetailItemDelegate;
import app.ui.fragment.ListFragment;
import app.ui.util.FragmentNav;
import app.util.TitleBarUtils;

import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The sites that have their own settings; a row opens that site's settings.
 */
public class UrlListFragment extends ListFragment {
    public ConfigStore store;
    public MultiTypeAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Expected to supply store, which loadSites dereferences during onViewCreated.
        AppAccessors.getBrowserFromContext(context).injectSearchView(this);
    }

    @Override
    public void onConfigureTitleBar(TitleBar bar) {
        super.onConfigureTitleBar(bar);
        TitleBarUtils.setTitleRes(bar, mark.viaa.gp.R.string.bo);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new MultiTypeAdapter(new ArrayList<>());
        adapter.register(DetailItem.class, new DetailItemDelegate((v, position, item) -> {
            // The row label is the domain itself, so it is what the domain settings screen is
            // built for.
            FragmentNav.navigate(this, DomainSettingsFragment.class, DomainSettingsFragment.buildArguments(item.getLabel()));
        }));
        recyclerView.setAdapter(adapter);
        loadSites();
    }

    public final void loadSites() {
        List<Object> rows = new ArrayList<>();
        // Ids are simply row positions 0, 1, 2…, in the order store.keys() yields the domains.
        int id = 0;
        for (String domain : store.keys()) {
            rows.add(new DetailItem(id++, domain));
        }
        adapter.setItems(rows);
        adapter.notifyDataSetChanged();
    }
}
