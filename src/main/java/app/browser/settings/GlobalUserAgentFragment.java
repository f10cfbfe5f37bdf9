/*
 * Lists the built-in user agents followed by the saved ones, and checks the one whose id matches
 * the stored global agent id. Tapping a row stores that agent's id and text and then rebuilds the
 * list. The title-bar action opens the editor, and its "ua_result" fragment result triggers a
 * reload, so new agents show when the user returns.
 */
package app.browser.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.MultiTypeAdapter;
import app.di.AppAccessors;
import app.list.item.CheckableDetailItem;
import app.list.item.CheckableItemDelegate;
import app.settings.UserAgentEditFragment;
import app.settings.db.SettingsData;
import app.settings2.SettingsStore2;
import app.ui.fragment.ListFragment;
import app.ui.util.FragmentNav;
import app.util.TitleBarUtils;
import app.util.UserAgentBuilder;

import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The user agent every site gets unless it has its own: the built-in agents and the saved ones,
 * the chosen one checked; a new agent is written in the editor.
 */
public class GlobalUserAgentFragment extends ListFragment {
    public SettingsStore2 settings;
    public MultiTypeAdapter adapter;
    /**
     * Rows are built from this list in the same order, so a row position is also an index here.
     * choose depends on that.
     */
    public List<SettingsData> agents = new ArrayList<>();

    @Override
    public void onConfigureTitleBar(TitleBar bar) {
        super.onConfigureTitleBar(bar);
        TitleBarUtils.setTitleRes(bar, mark.viaa.gp.R.string.b9);
        // Menu item 1 opens the editor with argument 0.
        bar.addMenuItem(new TitleBar.MenuItem(1, 0, null, getString(mark.viaa.gp.R.string.add_user_agent)),
                v -> FragmentNav.navigate(this, UserAgentEditFragment.class, UserAgentEditFragment.newArguments(0)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settings = AppAccessors.getAppSettingsAccess();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new MultiTypeAdapter(new ArrayList<>());
        // Every row is a CheckableDetailItem, and only the tapped position is passed on.
        adapter.register(CheckableDetailItem.class, new CheckableItemDelegate((v, position, item) -> choose(position)));
        recyclerView.setAdapter(adapter);
        // The listener is tied to the view's lifecycle, so it stops once the view is destroyed.
        getParentFragmentManager().setFragmentResultListener("ua_result", getViewLifecycleOwner(), (key, result) -> loadAgents());
        loadAgents();
    }

    public final void loadAgents() {
        // Built-in agents come first and saved type-1 settings are appended, which fixes the order
        // of the positions.
        agents = UserAgentBuilder.getUserAgents(requireContext());
        agents.addAll(AppAccessors.getRepositoryAccess().getHotwordSource().getSettingsByType(1));
        List<Object> rows = new ArrayList<>();
        for (SettingsData agent : agents) {
            // At most one agent is checked per id. If saved and built-in agents shared an id, both
            // would show as checked.
            rows.add(new CheckableDetailItem(agent.getId(), agent.getTitle(), agent.getContent(),
                    agent.getId() == settings.getUserAgentId()));
        }
        // setItems does not notify, so the full notify that follows is needed to redraw every
        // check mark.
        adapter.setItems(rows);
        adapter.notifyDataSetChanged();
    }

    /** The picked agent becomes the global one. */
    public final void choose(int position) {
        SettingsData agent = agents.get(position);
        // Both the id and the text are stored, so the chosen agent's text is available without
        // looking it up again. Reloading then moves the check mark.
        settings.setUserAgentId(agent.getId());
        settings.setUserAgent(agent.getContent());
        loadAgents();
    }
}
