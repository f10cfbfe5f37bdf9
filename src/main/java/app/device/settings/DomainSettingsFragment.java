/*
 * Edits the overrides for one host, held in a CacheResult taken from the ConfigStore when the view
 * is created and written back when the fragment is destroyed. Each row shows either the host's own
 * value or the global default from the settings store, and the inherited value is wrapped by
 * withPrefix. Tapping a row opens a single-choice dialog whose first entry means "follow the
 * global setting". Every dialog callback writes into domainSettings and calls refreshRows, which
 * rebuilds the rows on an io thread and diffs them into the adapter on the main thread. saveResult
 * then stores, removes or keeps the entry and posts a bundle to the parent under the "result" key.
 */
package app.device.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.settings2.SettingsStore2;
import app.settings2.WebSettingsFlags;
import app.settings.db.SettingsData;
import app.cache.CacheEntry;
import app.cache.CacheResult;
import app.cache.memory.ConfigStore;
import app.di.AppAccessors;
import app.ui.fragment.ListFragment;
import app.view.rx.RxAdapters;
import app.util.TitleBarUtils;
import app.util.UserAgentBuilder;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;

import com.valmeno.support.widget.TitleBar;

import io.reactivex.rxjava3.core.Single;

import app.adapter.MultiTypeAdapter;
import d.h.g.list.DialogBuilder;
import app.list.item.CheckableDetailItem;
import app.list.item.CheckableItemDelegate;
import app.list.item.DetailItem;
import app.list.item.DetailItemDelegate;
import app.list.item.MenuItemDiffCallback;
import app.list.item.SeparatorDelegate;
import app.list.item.SeparatorItem;
import app.ui.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

public class DomainSettingsFragment extends ListFragment {
    /**
     * Host name taken from the arguments. It keys every domainStore call and fills the toggle row
     * and reset message.
     */
    public String domain;
    /**
     * The entry being edited. Every handler writes into it, and saveResult compares it with what
     * the store holds.
     */
    public CacheResult domainSettings;
    public MultiTypeAdapter adapter;
    public SettingsStore2 appConfig;
    public ConfigStore domainStore;

    /**
     * Dialog order is default, on, off. Position 0 clears the override, 1 stores true, and 2
     * stores false.
     */
    private void onLevelChanged(AdapterView parent, View view, int position, long id) {
        if (position == 0) {
            this.domainSettings.clearLevel();
        } else {
            this.domainSettings.setLevel(position != 2);
        }

        this.refreshRows();
    }

    /**
     * Dialog positions equal the stored mode values: 0 follows the global mode, 1 is on, 2 is off,
     * 3 is the c1 choice. Because of this, showDnsChoice can pass getModeB() straight in as the
     * checked index.
     */
    private void onModeChanged(AdapterView parent, View view, int position, long id) {
        if (position == 0) {
            this.domainSettings.setModeB(0);
        } else if (position == 3) {
            this.domainSettings.setModeB(3);
        } else {
            this.domainSettings.setModeB(position == 2 ? 2 : 1);
        }

        this.refreshRows();
    }

    /**
     * Same position-to-value mapping as onModeChanged, applied to the secondary mode that
     * showSecondaryDialog edits.
     */
    private void onModeSelected(AdapterView parent, View view, int position, long id) {
        if (position == 0) {
            this.domainSettings.setSecondaryMode(0);
        } else if (position == 3) {
            this.domainSettings.setSecondaryMode(3);
        } else {
            this.domainSettings.setSecondaryMode(position == 2 ? 2 : 1);
        }

        this.refreshRows();
    }

    /**
     * Position 0 clears the custom override, and positions 1 and 2 store true and false. Example:
     * choosing "no" at position 2 calls setCustom(false).
     */
    private void onFeatureChanged(AdapterView parent, View view, int position, long id) {
        if (position == 0) {
            this.domainSettings.clearCustom();
        } else {
            this.domainSettings.setCustom(position == 1);
        }

        this.refreshRows();
    }

    /**
     * Handles the dialog from showMatchDialog: position 0 clears the match override, and other
     * positions store position == 1.
     */
    private void onFeatureSelected(AdapterView parent, View view, int position, long id) {
        if (position == 0) {
            this.domainSettings.clearMatch();
        } else {
            this.domainSettings.setMatch(position == 1);
        }

        this.refreshRows();
    }

    /**
     * Handles the dialog from showFilterDialog and writes the filter override with the same 0/1/2
     * mapping.
     */
    private void onMatchChanged(AdapterView parent, View view, int position, long id) {
        if (position == 0) {
            this.domainSettings.clearFilter();
        } else {
            this.domainSettings.setFilter(position == 1);
        }

        this.refreshRows();
    }

    /**
     * Handles the dialog from showRuleDialog and writes the rule override with the same 0/1/2
     * mapping.
     */
    private void onServiceSelected(AdapterView parent, View view, int position, long id) {
        if (position == 0) {
            this.domainSettings.clearRule();
        } else {
            this.domainSettings.setRule(position == 1);
        }

        this.refreshRows();
    }

    public final void showFilterDialog() {
        // 0 follows the global setting, 1 forces on, 2 forces off
        int selected = 0;
        if (domainSettings.hasFilter()) {
            if (domainSettings.getFilter(false)) {
                selected = 1;
            } else {
                selected = 2;
            }
        }

        // The first entry is the global filter value run through yesNoText with isDefault set, so
        // it appears prefixed. The chosen index goes to onMatchChanged.
        DialogBuilder.with(this.requireContext())
                .setTitle(mark.viaa.gp.R.string.ad)
                .setSingleChoiceItems(new String[]{this.yesNoText(this.appConfig.getWebSettingsFlags().isFilterEnabled(), true), this.yesNoText(true, false), this.yesNoText(false, false)}, selected, (parent, view, position, id)->{
                    this.onMatchChanged(parent, view, position, id);
                }).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Prefills the field with the current custom user-agent string. The dialog cannot be cancelled
     * by outside taps, so a value is stored only through the OK button.
     */
    public final void showPasswordDialog() {
        String domain = this.domainSettings.getCustomUserAgent(null);
        DialogBuilder.with(this.requireContext())
                .setTitle(mark.viaa.gp.R.string.bd)
                .setCancelable(false)
                .addEditText(domain, this.getString(mark.viaa.gp.R.string.b9), 3)
                .setPositiveButton(android.R.string.ok, (v, callback)->{this.onDomainEntered(v, callback);})
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Does nothing when ThemeUtils.hasEmpty reports an empty input. Otherwise it stores the
     * trimmed text and sets the id to -999, so buildRows resolves the row to this custom string.
     */
    private void onDomainEntered(View view, DialogBuilder.ActionDialogCallback callback) {
        if (!ThemeUtils.hasEmpty(callback.inputs, 1)) {
            this.domainSettings.setCustomUserAgent(callback.inputs[0].trim());
            this.domainSettings.setUserAgentId(-999);
            this.refreshRows();
        }
    }

    /**
     * The default entry's label comes from the global mode: 2 shows off, 3 shows the c1 string,
     * and any other value shows on. That label is then prefixed. Example: a host mode of 0 checks
     * the prefixed default entry.
     */
    public final void showDnsChoice() {
        int mode = this.appConfig.getWebSettingsFlags().getModeB();
        String label = this.enabledText(mode != 2, false);
        if (mode == 3) {
            label = this.getString(mark.viaa.gp.R.string.c1);
        }

        DialogBuilder.with(this.requireContext())
                .setTitle(mark.viaa.gp.R.string.lk)
                .setSingleChoiceItems(new String[]{this.withPrefix(label), this.onOffText(true, false), this.onOffText(false, false), this.getString(mark.viaa.gp.R.string.c1)}, this.domainSettings.getModeB(), (parent, view, position, id)->{
                    this.onModeChanged(parent, view, position, id);
                })
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Resets every override, so saveResult later sees a default entry and removes it from the
     * store.
     */
    private void onClearConfirmed(View view, DialogBuilder.ActionDialogCallback callback) {
        this.domainSettings.clear();
        this.refreshRows();
    }

    public final void showCustomDialog() {
        int selected = 0;
        // Checked index is 0 when there is no override, otherwise 1 for true and 2 for false,
        // matching the order onFeatureChanged decodes.
        if (this.domainSettings.hasCustom()) {
            if (this.domainSettings.getCustom(false)) {
                selected = 1;
            } else {
                selected = 2;
            }
        }

        DialogBuilder.with(this.requireContext())
                .setTitle(mark.viaa.gp.R.string.cc)
                .setSingleChoiceItems(new String[]{this.yesNoText(this.appConfig.getWebSettingsFlags().isCustomEnabled(), true), this.yesNoText(true, false), this.yesNoText(false, false)}, selected, (parent, view, position, id)->{this.onFeatureChanged(parent, view, position, id);})
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public final void showRuleDialog() {
        int selected = 0;
        // Same index scheme as the other tri-state dialogs, decoded by onServiceSelected.
        if (this.domainSettings.hasRule()) {
            if (this.domainSettings.getRule(false)) {
                selected = 1;
            } else {
                selected = 2;
            }
        }

        DialogBuilder.with(this.requireContext())
                .setTitle(mark.viaa.gp.R.string.jb)
                .setSingleChoiceItems(new String[]{this.onOffText(this.appConfig.getWebSettingsFlags().isRuleEnabled(), true), this.onOffText(true, false), this.onOffText(false, false)}, selected, (parent, view, position, id)->{this.onServiceSelected(parent, view, position, id);})
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public final void showLevelDialog() {
        int selected = 0;
        if (this.domainSettings.hasLevel()) {
            if (this.domainSettings.getLevel(false)) {
                selected = 1;
            } else {
                selected = 2;
            }
        }

        // The default label follows the same rule as buildRows: the auto string wins over the
        // global on/off text.
        WebSettingsFlags defaults = this.appConfig.getWebSettingsFlags();
        String label = this.enabledText(defaults.isLevelEnabled(), false);
        if (defaults.isLevelAuto()) {
            label = this.getString(mark.viaa.gp.R.string.ir);
        }

        DialogBuilder.with(this.requireContext())
                .setTitle(mark.viaa.gp.R.string.im)
                .setSingleChoiceItems(new String[]{this.withPrefix(label), this.onOffText(true, false), this.onOffText(false, false)}, selected, (parent, view, position, id)->{this.onLevelChanged(parent, view, position, id);})
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public final void showMatchDialog() {
        int selected = 0;
        // Same index scheme, decoded by onFeatureSelected.
        if (this.domainSettings.hasMatch()) {
            if (this.domainSettings.getMatch(false)) {
                selected = 1;
            } else {
                selected = 2;
            }
        }

        DialogBuilder.with(this.requireContext())
                .setTitle(mark.viaa.gp.R.string.a3)
                .setSingleChoiceItems(new String[]{this.yesNoText(this.appConfig.getWebSettingsFlags().isMatchEnabled(), true), this.yesNoText(true, false), this.yesNoText(false, false)}, selected, (parent, view, position, id)->{this.onFeatureSelected(parent, view, position, id);})
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public final void showSecondaryDialog() {
        // Labels and index scheme mirror showDnsChoice but read the secondary mode. Positions are
        // decoded by onModeSelected.
        int mode = this.appConfig.getWebSettingsFlags().getSecondaryMode();
        String label = this.enabledText(mode != 2, false);
        if (mode == 3) {
            label = this.getString(mark.viaa.gp.R.string.c1);
        }
        DialogBuilder.with(this.requireContext())
                .setTitle(mark.viaa.gp.R.string.d8)
                .setSingleChoiceItems(new String[]{this.withPrefix(label), this.onOffText(true, false), this.onOffText(false, false), this.getString(mark.viaa.gp.R.string.c1)}, this.domainSettings.getSecondaryMode(), (parent, view, position, id)->{
                    this.onModeSelected(parent, view, position, id);
                })
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public final void showDomainPicker() {
        // The list is laid out as the follow-global entry first, then the stored profiles, then
        // the custom entry last. The name of the global profile is found first so it can label the
        // first entry.
        List<SettingsData> data = UserAgentBuilder.getUserAgents(this.requireContext());
        int defaultAgent = this.appConfig.getUserAgentId();
        String defaultName = "";
        Iterator it = data.iterator();
        while(it.hasNext()) {
            SettingsData defaultId = (SettingsData)it.next();
            if (defaultId.getId() == defaultAgent) {
                defaultName = defaultId.getTitle();
                break;
            }
        }

        // -1000 follows the global user agent, -999 holds a custom user agent string
        SettingsData defaultEntry = SettingsData.createCustom(-1000, this.withPrefix(defaultName), null);
        data.add(0, defaultEntry);
        data.add(SettingsData.createCustom(-999, this.getString(mark.viaa.gp.R.string.bd), this.domainSettings.getCustomUserAgent(null)));
        int listSize = data.size();
        String[] names = new String[listSize];
        int selectedIndex = 0;

        // defaultAgent is reused as the loop index because the global id is no longer needed. If
        // several entries share the host's id, the last match is checked; if none match, index 0
        // is checked.
        for(defaultAgent = 0; defaultAgent < listSize; ++defaultAgent) {
            names[defaultAgent] = ((SettingsData)data.get(defaultAgent)).getTitle();
            if (((SettingsData)data.get(defaultAgent)).getId() == this.domainSettings.getUserAgentId()) {
                selectedIndex = defaultAgent;
            }
        }
        // There is no OK button; a tap applies at once. onDomainSelected receives the same list,
        // so each position lines up with names.
        DialogBuilder.with(this.requireContext())
                .setTitle(mark.viaa.gp.R.string.b9)
                .setSingleChoiceItems(names, selectedIndex, (parent, view, position, id)->{this.onDomainSelected(data, parent, view, position, id);})
                .show();
    }

    /**
     * Choosing the custom entry opens the text dialog instead of storing -999 directly. Any other
     * entry is stored, and rows rebuilt, only when its id differs from the current one.
     */
    private void onDomainSelected(List entries, AdapterView parent, View view, int position, long id) {
        SettingsData entry = (SettingsData)entries.get(position);
        if (entry.getId() == -999) {
            this.showPasswordDialog();
        } else if (entry.getId() != this.domainSettings.getUserAgentId()) {
            if (entry.getId() == -1000) {
                this.domainSettings.setUserAgentId(-1000);
            } else {
                this.domainSettings.setUserAgentId(entry.getId());
            }

            this.refreshRows();
        }
    }

    /**
     * Ids match those assigned in buildRows. Id 1 is the checkable row handled by onToggleClicked,
     * so here it falls to the default case.
     */
    public final void onRowClicked(View view, int position, DetailItem item) {
        switch(item.getId()) {
            case 2:
                this.showDomainPicker();
                break;
            case 3:
                this.showFilterDialog();
                break;
            case 4:
                this.showLevelDialog();
                break;
            case 5:
                this.showCustomDialog();
                break;
            case 6:
                this.showRuleDialog();
                break;
            case 7:
                this.showSecondaryDialog();
                break;
            case 8:
                this.showMatchDialog();
                break;
            case 9:
                this.showDnsChoice();
                break;
            default:
                break;
        }

    }

    /**
     * The row's checked flag is built from isDisabled in buildRows, and the negation of that flag
     * is stored. The rebuild then also updates the last flag of the other detail rows, which
     * buildRows derives from the disabled state.
     */
    public final void onToggleClicked(View view, int position, CheckableDetailItem item) {
        if (item.getId() == 1) {
            this.domainSettings.setDisabled(!item.isChecked());
            this.refreshRows();
        }

    }

    /**
     * The message is formatted with the host name. Confirming goes to onClearConfirmed.
     */
    private void showResetDialog(View view) {
        DialogBuilder.with(this.requireContext())
                .setTitle(mark.viaa.gp.R.string.s0)
                .setMessage(this.getString(mark.viaa.gp.R.string.km, this.domain))
                .setPositiveButton(mark.viaa.gp.R.string.ai, (v, callback)->{this.onClearConfirmed(v, callback);})
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Runs on the io thread started by refreshRows.
     */
    private List loadSettingRows() {
        return this.buildRows(this.domainSettings, this.domain);
    }

    @Override
    public void onConfigureTitleBar(TitleBar bar) {
        super.onConfigureTitleBar(bar);
        TitleBarUtils.setTitleRes(bar, mark.viaa.gp.R.string.ok);
        // The title bar's single menu item opens the reset confirmation.
        bar.addMenuItem(new TitleBar.MenuItem(0, 0, null, this.getString(mark.viaa.gp.R.string.ai)), (v)->{this.showResetDialog(v);});
    }

    /**
     * Inserts the text into a formatted resource. Every inherited default shown in rows and
     * dialogs passes through here.
     */
    public final String withPrefix(String text) {
        return this.getString(mark.viaa.gp.R.string.ea, text);
    }

    /**
     * With isDefault set, it recurses once to get the plain li/lf text and then prefixes it.
     */
    public final String yesNoText(boolean value, boolean isDefault) {
        return isDefault ? this.withPrefix(this.yesNoText(value, false)) : this.getString(value ? mark.viaa.gp.R.string.li : mark.viaa.gp.R.string.lf);
    }

    /**
     * The "domain" key must match the one onViewCreated reads.
     */
    public static Bundle buildArguments(String domain) {
        Bundle arguments = new Bundle();
        arguments.putString("domain", domain);
        return arguments;
    }

    /**
     * The default variant takes its text from enabledText, so it uses the bu/cg strings, while the
     * plain variant uses bq/ca.
     */
    public final String onOffText(boolean value, boolean isDefault) {
        return isDefault ? this.withPrefix(this.enabledText(value, false)) : this.getString(value ? mark.viaa.gp.R.string.bq : mark.viaa.gp.R.string.ca);
    }

    public final String enabledText(boolean value, boolean isDefault) {
        return isDefault ? this.withPrefix(this.enabledText(value, false)) : this.getString(value ? mark.viaa.gp.R.string.bu : mark.viaa.gp.R.string.cg);
    }

    public final void applyRows(List<Object> rows) {
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new MenuItemDiffCallback(this.adapter.getItems(), rows));
        this.adapter.setItems(rows);
        diff.dispatchUpdatesTo(this.adapter);
    }

    /**
     * Same io-to-main pipeline as in DeviceStatusFragment. Errors are logged with Timber and the
     * current rows are kept.
     */
    public final void refreshRows() {
        Single.fromCallable(()-> {
            return this.loadSettingRows();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxAdapters.fromFlowable(this.getViewLifecycleOwner()))
                .subscribe((list)->{
                    this.applyRows(list);
                }, Timber::w);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        // Stores and adapter are set up first. domain and domainSettings must both be assigned
        // before refreshRows, because buildRows reads them.
        super.onViewCreated(view, savedState);
        this.appConfig = AppAccessors.getAppSettingsAccess();
        this.domainStore = AppAccessors.getFragmentAccess();
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.requireContext()));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.adapter = new MultiTypeAdapter(Collections.emptyList());
        this.adapter.register(CheckableDetailItem.class, new CheckableItemDelegate((v, position, item)->{this.onToggleClicked(v, position, item);}));
        this.adapter.register(DetailItem.class, new DetailItemDelegate((v, position, item)->{this.onRowClicked(v, position, item);}));
        this.adapter.register(SeparatorItem.class, new SeparatorDelegate());
        this.recyclerView.setAdapter(this.adapter);
        Bundle arguments = this.getArguments();
        // The built-in host is used when there are no arguments or the key is absent.
        String host = "www.google.com";
        if (arguments != null) {
            host = this.getArguments().getString("domain", "www.google.com");
        }

        this.domain = host;
        this.domainSettings = this.domainStore.getResult(host);
        this.refreshRows();
    }

    @Override
    public void onDestroy() {
        // Saving before super.onDestroy lets saveResult still reach the parent fragment manager.
        this.saveResult();
        super.onDestroy();
    }

    /**
     * If nothing is stored and the entry is default, nothing is written. If the stored entry
     * equals the edited one, nothing is written and the method returns early. Otherwise "changed"
     * is set and the entry is either removed (when back to default) or put. Every path posts the
     * bundle under "result". Example: a stored entry the user reset has isDefault true, so if it
     * differs from the stored one it is removed and "changed" is true.
     */
    public final void saveResult() {
        Bundle result = new Bundle();
        CacheEntry saved = this.domainStore.get(this.domain, true);
        if (saved != null || !this.domainSettings.isDefault()) {
            if (saved != null) {
                if (saved.equals(this.domainSettings)) {
                    getParentFragmentManager().setFragmentResult("result", result);
                    return;
                }
            }

            result.putBoolean("changed", true);
            if (this.domainSettings.isDefault()) {
                this.domainStore.remove(this.domain);
            } else {
                this.domainStore.put(this.domain, this.domainSettings);
            }

        }
        getParentFragmentManager().setFragmentResult("result", result);
    }

    public final List<Object> buildRows(CacheEntry info, String domain) {
        WebSettingsFlags defaults = this.appConfig.getWebSettingsFlags();
        List<Object> rows = new ArrayList<>();
        boolean disabled = info.isDisabled();
        // The checked state of the toggle row is the disabled flag itself. Each detail row below
        // gets !disabled as its last argument.
        rows.add(new CheckableDetailItem(1, this.getString(mark.viaa.gp.R.string.gj, domain), disabled));
        rows.add(new SeparatorItem(this.getString(mark.viaa.gp.R.string.cw)));
        List<SettingsData> profiles = UserAgentBuilder.getUserAgents(this.requireContext());
        String agentName = null;
        // Appending an entry with id -999, titled with the host's custom string, lets a custom id
        // resolve to that string in the loop below.
        profiles.add(SettingsData.createCustom(-999, info.getCustomUserAgent(null), null));
        // An id of -1000 means "follow global", so the lookup uses the global user-agent id
        // instead.
        int selected = info.getUserAgentId() == -1000 ? this.appConfig.getUserAgentId() : info.getUserAgentId();
        for (SettingsData data : profiles) {
            if (data.getId() == selected) {
                agentName = data.getTitle();
                break;
            }
        }

        // The prefix is added only for an inherited name that was found; a null name stays null.
        String agentText = info.getUserAgentId() == -1000 && agentName != null ? this.withPrefix(agentName) : agentName;
        rows.add(new DetailItem(2, this.getString(mark.viaa.gp.R.string.b9), agentText, !disabled));
        // The default passed to getFilter supplies the value when there is no override, and
        // !hasFilter() turns the prefix on. Example: no override with the global filter on gives
        // the prefixed li text.
        rows.add(new DetailItem(3, this.getString(mark.viaa.gp.R.string.ad), this.yesNoText(info.getFilter(defaults.isFilterEnabled()), !info.hasFilter()), !disabled));
        String levelText;
        // An override shows plain on/off text. Without one, the auto string replaces the global
        // on/off text and the result is prefixed.
        if (info.hasLevel()) {
            levelText = this.enabledText(info.getLevel(false), false);
        } else {
            String defaultLevel = this.enabledText(defaults.isLevelEnabled(), false);
            levelText = this.withPrefix(defaults.isLevelAuto() ? this.getString(mark.viaa.gp.R.string.ir) : defaultLevel);
        }

        rows.add(new DetailItem(4, this.getString(mark.viaa.gp.R.string.im), levelText, !disabled));
        rows.add(new DetailItem(6, this.getString(mark.viaa.gp.R.string.jb), this.enabledText(info.getRule(defaults.isRuleEnabled()), !info.hasRule()), !disabled));
        rows.add(new SeparatorItem(this.getString(mark.viaa.gp.R.string.cv)));
        rows.add(new DetailItem(5, this.getString(mark.viaa.gp.R.string.cc), this.yesNoText(info.getCustom(defaults.isCustomEnabled()), !info.hasCustom()), !disabled));
        rows.add(new DetailItem(8, this.getString(mark.viaa.gp.R.string.a3), this.yesNoText(info.getMatch(defaults.isMatchEnabled()), !info.hasMatch()), !disabled));
        rows.add(new SeparatorItem(this.getString(mark.viaa.gp.R.string.cx)));
        // Secondary 0 follows the global mode, where 3 shows the c1 string, 2 shows off, and other
        // values show on, all prefixed. An explicit 3 shows c1 and 1 shows on. Any other explicit
        // value, such as 2, shows off.
        int secondary = info.getSecondaryMode();
        String secondaryText;
        if (secondary == 0) {
            int defaultMode = defaults.getSecondaryMode();
            String defaultText = this.enabledText(defaultMode != 2, false);
            secondaryText = this.withPrefix(defaultMode == 3 ? this.getString(mark.viaa.gp.R.string.c1) : defaultText);
        } else {
            secondaryText = secondary == 3 ? this.getString(mark.viaa.gp.R.string.c1) : this.enabledText(secondary == 1, false);
        }

        rows.add(new DetailItem(7, this.getString(mark.viaa.gp.R.string.d8), secondaryText, !disabled));
        // Mode 0 is swapped for the global mode before the text is chosen, so one mapping serves
        // both cases. The prefix is added afterwards only when the mode was inherited.
        int mode = info.getModeB();
        boolean useDefault = mode == 0;
        if (useDefault) {
            mode = defaults.getModeB();
        }
        String modeText = this.enabledText(mode != 2, false);
        if (mode == 3) {
            modeText = this.getString(mark.viaa.gp.R.string.c1);
        }
        String modeLabel = useDefault ? this.withPrefix(modeText) : modeText;
        rows.add(new DetailItem(9, this.getString(mark.viaa.gp.R.string.lk), modeLabel, !disabled));
        return rows;
    }
}
