/*
 * Size page of the designer for the favorites grid. It offers width, height and corner-radius
 * sliders and two toggles, all read from the shared FavoritesDesignInfo. Each change is written
 * into that instance and persisted through DesignViewModel.setFavoriteDesign. The toggles also
 * raise flag1 on ToolbarFlags.
 */
package app.design.ui;

import android.os.Bundle;

import app.settings.store.FavoritesDesignInfo;
import h.a.s.q.u.icon.BadgeIcon;
import h.a.s.q.u.icon.BaseIcon;
import h.a.s.q.u.icon.ToggleIcon;
import app.settings2.ToolbarFlags;

import app.ui.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import mark.viaa.gp.R;

/**
 * 设计主页： 大小
 */
public class SizeDesignFragment extends BaseDesignFragment {
    
    /**
     * Shared instance from DesignViewModel, set in onCreate before buildItems first runs in
     * onViewCreated.
     */
    public FavoritesDesignInfo favoriteInfo;

    /**
     * Width and height run from 24 to 80 px; a stored 0 is shown as 24 with the empty label.
     */
    @Override public List<BaseIcon> buildItems() {
        List<BaseIcon> items = new ArrayList<>();
        //width
        items.add(BaseIcon.newBadge(1)
                .title(getString(R.string.tw))
                .icon(ColorUtils.getDrawable(requireContext(), R.drawable.d6))
                .range(24, 80)
                .value(favoriteInfo.getWidth() == 0 ? 24 : favoriteInfo.getWidth())
                .emptyValue(24, getString(R.string.ay))
                .format("%dpx").build());
        //height
        items.add(BaseIcon.newBadge(2)
                .title(getString(R.string.i4))
                .icon(ColorUtils.getDrawable(requireContext(), R.drawable.a_))
                .range(24, 80)
                .value(favoriteInfo.getHeight() == 0 ? 24 : favoriteInfo.getHeight())
                .emptyValue(24, getString(R.string.ay))
                .format("%dpx").build());
        //border radius
        items.add(BaseIcon.newBadge(3)
                .title(getString(R.string.dp))
                .icon(ColorUtils.getDrawable(requireContext(), R.drawable.ci))
                .range(0, 100)
                .value(favoriteInfo.getRadius())
                .format("%d%%").build());

        // Toggle 4 holds the disabled-icon setting and toggle 5 the highlight setting, each read
        // from its primary state.
        items.add(BaseIcon.newToggle(4)
                .icon(ColorUtils.getDrawable(requireContext(), R.drawable.br))
                .texts(getString(R.string.h7), getString(R.string.h9))
                .alternateTexts(getString(R.string.h7), getString(R.string.h8))
                .primary(favoriteInfo.isIconDisabled()).build());

        items.add(BaseIcon.newToggle(5)
                .icon(ColorUtils.getDrawable(requireContext(), R.drawable.bp))
                .texts(getString(R.string.h4), getString(R.string.h6))
                .alternateTexts(getString(R.string.h4), getString(R.string.h5))
                .primary(favoriteInfo.isHighlighted()).build());

        return items;
    }

    @Override public void onItemClicked(BaseIcon changedItem, int position) {
        super.onItemClicked(changedItem, position);
        boolean isPrimaryTrue = false;
        int progress = 0;
        
        if (changedItem instanceof BadgeIcon) {
            BadgeIcon badgeIcon = (BadgeIcon) changedItem;
            //directly set to 0 if progress reaches empty value.
            progress = badgeIcon.getProgress() == badgeIcon.getEmptyValue() ? 0 : badgeIcon.getProgress();
        } else if (changedItem instanceof ToggleIcon) {
            isPrimaryTrue = ((ToggleIcon) changedItem).isPrimary();
        }

        switch (changedItem.getCode()) {
            case 1:
                favoriteInfo.setWidth(progress);
                break;
            case 2:
                favoriteInfo.setHeight(progress);
                break;
            case 3:
                favoriteInfo.setRadius(progress);
                break;
            case 4:
                favoriteInfo.setIconDisabled(isPrimaryTrue);
                ToolbarFlags.getInstance().setFlag1(true);
                break;
            case 5:
                favoriteInfo.setHighlighted(isPrimaryTrue);
                ToolbarFlags.getInstance().setFlag1(true);
                break;
            // Unknown codes return before anything is persisted.
            default:
                return;
        }
        // Each handled code persists the shared instance, which also posts designChanged.
        designViewModel.setFavoriteDesign(favoriteInfo);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which sets designViewModel.
        favoriteInfo = designViewModel.getFavoriteInfo();
    }
}
