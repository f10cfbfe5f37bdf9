/*
 * Shows a read-only summary of the global web settings as a list, and tapping a row opens the
 * screen that edits that setting. buildStatusRows reads the shared settings store and the
 * user-agent list to build the rows. reloadRows runs that build on an io thread and hands the list
 * to applyRows on the main thread, which diffs it into the adapter. Rows are rebuilt once the view
 * is created and again each time the fragment is shown, so edits made in the opened screens appear
 * on return. Each DetailItem id is also the key openRowDetail uses to choose where to navigate.
 */
package app.device.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.settings2.SettingsStore2;
import app.settings2.WebSettingsFlags;
import app.settings.db.SettingsData;
import app.di.AppAccessors;
import app.settings.UrlListFragment;
import app.ui.fragment.ListFragment;
import app.view.rx.RxAdapters;
import app.util.TitleBarUtils;
import app.util.UserAgentBuilder;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;

import com.valmeno.support.widget.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;

import timber.log.Timber;

import app.adapter.MultiTypeAdapter;
import app.list.item.DetailItem;
import app.list.item.DetailItemDelegate;
import app.list.item.ItemActionListener;
import app.list.item.ItemBinder;
import app.list.item.MenuItemDiffCallback;
import app.list.item.SeparatorDelegate;
import app.list.item.SeparatorItem;
import app.ui.util.FragmentNav;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class DeviceStatusFragment extends ListFragment {
    /**
     * Created empty in onViewCreated; its item list is replaced only through applyRows.
     */
    public MultiTypeAdapter adapter;
    /**
     * Assigned in onViewCreated before the first reloadRows, because buildStatusRows reads it.
     */
    public SettingsStore2 appConfig;

    /**
     * Its false string is the same resource onOffText uses for false, so the two helpers differ
     * only in the true text.
     */
    public final String enabledText(boolean value) {
        return this.getString(value ? mark.viaa.gp.R.string.c1 : mark.viaa.gp.R.string.cg);
    }

    public final String onOffText(boolean value) {
        return this.getString(value ? mark.viaa.gp.R.string.bu : mark.viaa.gp.R.string.cg);
    }

    /**
     * The build runs on Schedulers.io and the result is observed on the main thread, where the
     * adapter may be touched. The view lifecycle owner is passed to RxAdapters to scope the
     * subscription. An error is only logged as a warning, and the current rows are left as they
     * were.
     */
    public final void reloadRows() {
        Single.fromCallable(()-> {
            return this.buildStatusRows();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxAdapters.fromFlowable(this.getViewLifecycleOwner()))
                .subscribe((list)->{
                    this.applyRows(list);
                }, Timber::w);
    }

    @Override
    public void onConfigureTitleBar(TitleBar bar) {
        super.onConfigureTitleBar(bar);
        TitleBarUtils.setTitle(bar, this.getString(mark.viaa.gp.R.string.ok));
    }

    /**
     * The ids come from buildStatusRows, for example id 3 (the user-agent row) opens
     * UserAgentFragment. Any id outside 1 to 12 returns without navigating.
     */
    public final void openRowDetail(View view, int position, DetailItem item) {
        Class target;
        switch(item.getId()) {
            case 1:
                target = UrlListFragment.class;
                break;
            case 2:
                target = FilterFragment.class;
                break;
            case 3:
                target = UserAgentFragment.class;
                break;
            case 4:
                target = WordListFragment.class;
                break;
            case 5:
                target = LocationSettingFragment.class;
                break;
            case 6:
                target = FeatureToggleFragment.class;
                break;
            case 7:
                target = OptionToggleFragment.class;
                break;
            case 8:
                target = ToggleFragment.class;
                break;
            case 9:
                target = ReadingSettingsFragment.class;
                break;
            case 10:
                target = BooleanToggleFragment.class;
                break;
            case 11:
                target = SiteRulesFragment.class;
                break;
            case 12:
                target = SitePermissionFragment.class;
                break;
            default:
                return;
        }
        FragmentNav.navigate(this, target);

    }

    /**
     * Called from reloadRows on an io thread. The flags object is read once, so every row in one
     * build reflects the same snapshot. Separators split the rows into three groups.
     */
    public final List<Object> buildStatusRows() {
        WebSettingsFlags defaults = this.appConfig.getWebSettingsFlags();
        List<Object> rows = new ArrayList<>();
        rows.add(new DetailItem(1, this.getString(mark.viaa.gp.R.string.bo)));
        rows.add(new SeparatorItem(this.getString(mark.viaa.gp.R.string.cw)));
        // Looks up the title of the profile whose id equals the stored user-agent id. If no
        // profile matches, selectedName stays null and is passed to the row unchanged.
        List<SettingsData> profiles = UserAgentBuilder.getUserAgents(this.requireContext());
        int selectedId = this.appConfig.getUserAgentId();
        String selectedName = null;
        Iterator<SettingsData> it = profiles.iterator();

        while(it.hasNext()) {
            SettingsData profile = it.next();
            if (profile.getId() == selectedId) {
                selectedName = profile.getTitle();
                break;
            }
        }

        rows.add(new DetailItem(3, this.getString(mark.viaa.gp.R.string.b9), selectedName));
        String levelText = this.onOffText(defaults.isLevelEnabled());
        String text = levelText;
        // The auto state takes precedence over the on/off text, so auto shows its own string
        // whatever isLevelEnabled returns.
        if (defaults.isLevelAuto()) {
            text = this.getString(mark.viaa.gp.R.string.ir);
        }

        rows.add(new DetailItem(2, this.getString(mark.viaa.gp.R.string.im), text));
        rows.add(new DetailItem(8, this.getString(mark.viaa.gp.R.string.jb), this.onOffText(defaults.isRuleEnabled())));
        // A reading mode that is enabled but not supported gets a separate string. In every other
        // case the row shows plain on/off text for isReadingEnabled.
        if (defaults.isReadingEnabled() && !defaults.isReadingSupported()) {
            text = this.getString(2131689635);
        } else {
            text = this.onOffText(defaults.isReadingEnabled());
        }

        rows.add(new DetailItem(9, this.getString(mark.viaa.gp.R.string.dm), text));

        rows.add(new DetailItem(10, this.getString(mark.viaa.gp.R.string.ml), this.getString(defaults.isToggleCustomized() ? mark.viaa.gp.R.string.c1 : mark.viaa.gp.R.string.bu)));

        rows.add(new SeparatorItem(this.getString(mark.viaa.gp.R.string.cv)));

        rows.add(new DetailItem(12, this.getString(mark.viaa.gp.R.string.cc), this.getString(defaults.isCustomEnabled() ? mark.viaa.gp.R.string.li : mark.viaa.gp.R.string.lf)));

        rows.add(new SeparatorItem(this.getString(mark.viaa.gp.R.string.cx)));

        // Rows 4 and 11 share modeText, so both use the same mapping from mode values to text.
        rows.add(new DetailItem(4, this.getString(mark.viaa.gp.R.string.d8), this.modeText(defaults.getSecondaryMode())));

        rows.add(new DetailItem(11, this.getString(mark.viaa.gp.R.string.lk), this.modeText(defaults.getModeB())));

        rows.add(new DetailItem(5, this.getString(mark.viaa.gp.R.string.ju), this.enabledText(defaults.isLocationEnabled())));

        rows.add(new DetailItem(6, this.getString(mark.viaa.gp.R.string.cp), this.enabledText(defaults.isFeatureEnabled())));

        rows.add(new DetailItem(7, this.getString(mark.viaa.gp.R.string.kr), this.enabledText(defaults.isOptionEnabled())));
        return rows;
    }

    /**
     * Mode 1 gives the on text and mode 2 the off text from onOffText. Mode 3 gives the c1 string,
     * and any other value gives an empty string. Example: mode 2 fails the outer test, reaches the
     * else branch, and onOffText(false) returns the cg string.
     */
    public final String modeText(int mode) {
        if (mode != 1 && mode != 2) {
            return mode != 3 ? "" : this.getString(mark.viaa.gp.R.string.c1);
        } else {
            return this.onOffText(mode == 1);
        }
    }

    /**
     * The diff is computed against the items still held by the adapter. setItems then runs before
     * dispatchUpdatesTo, so rebinds triggered by the dispatched updates read the new list.
     */
    public final void applyRows(List<Object> rows) {
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new MenuItemDiffCallback(this.adapter.getItems(), rows));
        this.adapter.setItems(rows);
        diff.dispatchUpdatesTo(this.adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilding only on becoming visible picks up changes made while another screen covered
        // this one.
        if (!hidden) {
            this.reloadRows();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // The store must be set before reloadRows at the end of this method.
        this.appConfig = AppAccessors.getAppSettingsAccess();
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.requireContext()));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.adapter = new MultiTypeAdapter(Collections.emptyList());
        ItemBinder binder = new DetailItemDelegate();
        // Only detail rows get a tap listener; separator rows are bound by a delegate with no
        // action.
        binder.setActionListener((ItemActionListener<DetailItem>) this::openRowDetail);
        this.adapter.register(DetailItem.class, binder);
        this.adapter.register(SeparatorItem.class, new SeparatorDelegate());
        this.recyclerView.setAdapter(this.adapter);
        this.reloadRows();
    }
}
