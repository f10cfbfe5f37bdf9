/*
 * Shows the search bar's design controls and writes each change back through the design view
 * model. onCreate loads the current settings, and buildItems makes three sliders and one toggle,
 * coded 1 to 4. onItemClicked maps a code back to its setter and then saves.
 */
package app.design.ui;

import android.os.Bundle;

import app.settings.store.LogoStrokeDesignInfo;
import app.ui.util.ColorUtils;
import h.a.s.q.u.icon.BadgeIcon;
import h.a.s.q.u.icon.BaseIcon;
import h.a.s.q.u.icon.ToggleIcon;

import java.util.ArrayList;
import java.util.List;

import mark.viaa.gp.R;

/**
 * The home page's search bar: corner radius, opacity, border width, and a line in place of a box.
 */
public class SearchBarDesignFragment extends BaseDesignFragment {
    public LogoStrokeDesignInfo searchBarInfo;

    @Override
    public List<BaseIcon> buildItems() {
        List<BaseIcon> items = new ArrayList<>();
        // Each slider's range limits the value it can report. Radius and opacity run from 0 to 100
        // and show as a percent, so 40 shows as "40%". Border width runs from 0 to 7 and shows as,
        // for example, "3px".
        items.add(BaseIcon.newBadge(1).title(getString(R.string.dp)).icon(ColorUtils.getDrawable(requireContext(), R.drawable.ci))
                .range(0, 100).value(searchBarInfo.getRadius()).format("%d%%").build());
        items.add(BaseIcon.newBadge(2).title(getString(R.string.design_opacity)).icon(ColorUtils.getDrawable(requireContext(), R.drawable.a6))
                .range(0, 100).value(searchBarInfo.getOpacity()).format("%d%%").build());
        items.add(BaseIcon.newBadge(3).title(getString(R.string.design_border)).icon(ColorUtils.getDrawable(requireContext(), R.drawable.d6))
                .range(0, 7).value(searchBarInfo.getStrokeWidth()).format("%dpx").build());
        items.add(BaseIcon.newToggle(4).icon(ColorUtils.getDrawable(requireContext(), R.drawable.br))
                .texts(getString(R.string.design_line), getString(R.string.cq))
                .alternateTexts(getString(R.string.design_line), getString(R.string.cg))
                .primary(searchBarInfo.isUsingLine()).build());
        return items;
    }

    @Override
    public void onItemClicked(BaseIcon changedItem, int position) {
        super.onItemClicked(changedItem, position);
        // Only sliders carry a progress value. A toggle gets 0 here, which case 4 does not use.
        int value = changedItem instanceof BadgeIcon ? ((BadgeIcon) changedItem).getProgress() : 0;
        switch (changedItem.getCode()) {
            case 1:
                searchBarInfo.setRadius(value);
                break;
            case 2:
                searchBarInfo.setOpacity(value);
                break;
            case 3:
                searchBarInfo.setStrokeWidth(value);
                break;
            case 4:
                searchBarInfo.setUsingLine(((ToggleIcon) changedItem).isPrimary());
                break;
            default:
                // An unknown code leaves the settings untouched and skips the save.
                return;
        }
        // The whole settings object goes to the view model after each handled change.
        designViewModel.setSearchBarDesign(searchBarInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchBarInfo = designViewModel.getSearchBarInfo();
    }
}
