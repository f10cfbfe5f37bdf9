/*
 * Shows a one-row toggle for location use, backed by flag2 of the web settings flags. Turning the
 * switch on requires ACCESS_FINE_LOCATION. When that permission is missing, a tap launches the
 * system request instead of toggling, and the result callback sets both the row and the flag to
 * the outcome. Turning the switch off never asks for anything. settings and adapter are assigned
 * in onViewCreated, and the click and result paths rely on them.
 */
package app.device.settings;

import android.Manifest;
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
import app.ui.util.ColorUtils;
import app.util.PermissionHelper;
import app.util.TitleBarUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import mark.viaa.gp.R;

public class LocationSettingFragment extends ListFragment {

    public SettingsStore2 settings;
    public MultiTypeAdapter adapter;

    /**
     * The Activity Result API needs registration before the fragment reaches the created state,
     * and a field initializer runs early enough for that.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);

    /**
     * The checks skip the result when no list has been built yet. Row 0 is the single toggle row.
     */
    private void onPermissionResult(Boolean granted) {
        if (adapter != null && !adapter.getItems().isEmpty()) {
            CheckableDetailItem item = (CheckableDetailItem) adapter.getItems().get(0);
            item.setChecked(granted);
            item.setSubtitle(labelFor(item.isChecked()));

            adapter.notifyItemChanged(0);

            // The flag stores the grant outcome rather than a flip. A denial therefore leaves both
            // the row and the setting off.
            saveChecked(granted);

            if (!granted) {
                // Shown only after a denial, once the row has already been reset to unchecked.
                PermissionHelper.showSettingsDialog(getActivity());
            }
        }
    }

    private void onToggleClick(View view, int position, CheckableDetailItem item) {
        Timber.d("on preference click, checked: %s", item.isChecked());
        // Only the off-to-on direction is gated. For example, an unchecked row without the
        // permission launches the request and returns unchanged, while a checked row is turned off
        // directly below.
        if (!item.isChecked() && !ColorUtils.hasPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
            Timber.d("request permission");

            return;
        }

        Timber.d("set checked");
        item.setChecked(!item.isChecked());
        item.setSubtitle(labelFor(item.isChecked()));

        adapter.notifyItemChanged(position);

        saveChecked(item.isChecked());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // isChecked below reads through this field, so it must be set first.
        settings = AppAccessors.getAppSettingsAccess();

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        List<Object> items = new ArrayList<>();

        boolean checked = isChecked();
        // Id 1 marks the single row. Position 0 in onPermissionResult relies on it being the first
        // and only item.
        items.add(new CheckableDetailItem(1, getString(R.string.ju), labelFor(checked), checked));

        adapter = new MultiTypeAdapter(items);
        ItemBinder<CheckableDetailItem> delegate = new CheckableItemDelegate();
        delegate.setActionListener(this::onToggleClick);

        adapter.register(CheckableDetailItem.class, delegate);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);

        TitleBarUtils.setTitle(titleBar, getString(R.string.ju));
    }

    public final String labelFor(boolean checked) {
        return getString(checked ? R.string.jv : R.string.cg);
    }

    public final boolean isChecked() {
        WebSettingsFlags flags = settings.getWebSettingsFlags();

        return flags.isFlag2();
    }

    /**
     * Only flag2 is changed before the whole flags object is stored again.
     */
    public final void saveChecked(boolean flag2) {
        WebSettingsFlags flags = settings.getWebSettingsFlags();
        flags.setFlag2(flag2);
        settings.setWebSettingsFlags(flags);
    }

}
