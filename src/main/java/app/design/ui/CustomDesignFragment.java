/*
 * Shows two toggles for the home page design and writes every change back through the design view
 * model. onCreate loads the current settings, buildItems turns them into toggle items coded 1 and
 * 2, and onItemClicked maps a tapped code back to its setter before pushing the updated settings
 * to the view model.
 */
package app.design.ui;

import android.os.Bundle;

import app.settings.store.LogoDesignInfo;
import app.ui.util.ColorUtils;
import h.a.s.q.u.icon.BaseIcon;
import h.a.s.q.u.icon.ToggleIcon;

import java.util.ArrayList;
import java.util.List;

import mark.viaa.gp.R;

/**
 * The home page's other choices: a blurred background and a page without the search bar.
 */
public class CustomDesignFragment extends BaseDesignFragment {
    public LogoDesignInfo customInfo;

    @Override
    public List<BaseIcon> buildItems() {
        List<BaseIcon> items = new ArrayList<>();
        items.add(BaseIcon.newToggle(1).icon(ColorUtils.getDrawable(requireContext(), R.drawable.d0))
                .texts(getString(R.string.design_blur), getString(R.string.cq))
                .alternateTexts(getString(R.string.design_blur), getString(R.string.cg))
                .primary(customInfo.isBlur()).build());
        items.add(BaseIcon.newToggle(2).icon(ColorUtils.getDrawable(requireContext(), R.drawable.bp))
                .texts(getString(R.string.nu), getString(R.string.cg))
                .alternateTexts(getString(R.string.nu), getString(R.string.cq))
                .primary(customInfo.isSearchPartHidden()).build());
        return items;
    }

    @Override
    public void onItemClicked(BaseIcon changedItem, int position) {
        super.onItemClicked(changedItem, position);
        // The primary state is read after the base handler has run, so it reflects the tap.
        boolean on = ((ToggleIcon) changedItem).isPrimary();
        // Every code other than 1 counts as the search-bar toggle.
        if (changedItem.getCode() == 1) {
            customInfo.setBlur(on);
        } else {
            customInfo.setSearchPartHidden(on);
        }
        // The whole settings object goes to the view model on every change, not just the changed
        // field.
        designViewModel.setCustomDesign(customInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // buildItems reads customInfo, so this has to run before the items are built.
        customInfo = designViewModel.getCustomInfo();
    }
}
