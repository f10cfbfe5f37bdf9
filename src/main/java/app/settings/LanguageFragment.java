/*
 * Shows the choosable languages as a single-choice list and saves the picked tag in the settings
 * store. onViewCreated builds one MenuItem per LANGUAGES entry, with the entry's index as the item
 * id, and marks the entry equal to the stored tag as selected. onItemClick maps the id back to its
 * tag, stores it, moves the selection mark to the clicked row and shows the R.string.tq toast. The
 * store is fetched when the fragment is constructed, so it is ready before either callback runs.
 */
package app.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.widget.TitleBar;

import app.di.AppAccessors;
import app.list.item.ItemAdapter;
import app.list.item.MenuItem;
import app.settings2.SettingsStore2;
import app.ui.fragment.ListFragment;
import app.ui.util.ToastUtils;
import app.util.TitleBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mark.viaa.gp.R;

/**
 * The languages the app's strings hold; the pick is stored and applied when the browser starts
 * again (Shell.attachBaseContext).
 */
public class LanguageFragment extends ListFragment implements ItemAdapter.ItemClickListener {
    /** Language tags with strings under res/values-*; "" follows the system. */
    public static final String[] LANGUAGES = {"", "en", "zh"};

    public final SettingsStore2 store = AppAccessors.getAppSettingsAccess();
    public ItemAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < LANGUAGES.length; i++) {
            // Locale.forLanguageTag("") gives the root locale, whose display name is empty, so
            // index 0 takes its label from a string resource instead.
            Locale locale = Locale.forLanguageTag(LANGUAGES[i]);
            String name = i == 0 ? getString(R.string.system_language) : locale.getDisplayName(locale);
            // The id is the LANGUAGES index, and onItemClick relies on that; a stored tag that is
            // not in LANGUAGES leaves every row unselected.
            items.add(new MenuItem(i, name, LANGUAGES[i].equals(store.getLanguage())));
        }
        adapter = new ItemAdapter(items);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position, MenuItem item) {
        store.setLanguage(LANGUAGES[item.getId()]);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every row is reset by position, so exactly one row stays marked after a click.
            adapter.getItem(i).setSelected(i == position);
        }
        adapter.notifyDataSetChanged();
        ToastUtils.showToast(requireContext(), R.string.tq);
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        TitleBarUtils.setTitleRes(titleBar, R.string.lr);
    }
}
