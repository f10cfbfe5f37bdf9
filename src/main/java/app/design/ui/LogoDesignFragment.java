/*
 * Logo page of the designer. An options dialog picks one of five skin modes: default, image, text,
 * labelled text or no logo. Each choice stores a mode and logo text in the settings store and
 * rebuilds the items. Size, radius, font size and style items are edited in the shared
 * LogoTextDesignInfo and persisted through DesignViewModel.setLogoDesign. A picked image is
 * copied, wrapped in an img tag and stored as logo text.
 */
package app.design.ui;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.activity.result.ActivityResultLauncher;

import app.view.rx.RxAdapters;
import app.util.UriFileUtils;
import app.settings.store.LogoTextDesignInfo;
import h.a.s.q.u.icon.BadgeIcon;
import h.a.s.q.u.icon.BaseIcon;
import h.a.s.q.u.icon.SimpleIcon;
import app.settings2.ToolbarFlags;

import d.h.g.contract.PickImageContract;
import d.h.g.list.DialogBuilder;
import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mark.viaa.gp.R;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * 设计主页： Logo
 */
public class LogoDesignFragment extends BaseDesignFragment {
    
    /**
     * Shared instance from DesignViewModel; it is edited in place, then persisted through
     * setLogoDesign.
     */
    public LogoTextDesignInfo logoInfo;

    private void onLogoTextConfirmed(boolean shouldShowOptions, View ignored, DialogBuilder.ActionDialogCallback input) {
        String logo = input.inputs[0];
        // A null input leaves everything unchanged.
        if (logo == null) return;

        // For the labelled variant (option 3), input that is a substring of the bundled logo tag
        // is not stored; any other input becomes the logo text in mode 3.
        if (shouldShowOptions && !"<img class=\"smaller\" src=\"file:///android_asset/logo.svg\" />".contains(logo)) {
            designManager.setLogoText(logo);//text & html need no processing
            designManager.setSkinMode(3);
            adapter.setItems(buildItems());
        } else if (!shouldShowOptions) {
            designManager.setSkinMode(2);
            designManager.setLogoText(logo);//text & html need no processing
            adapter.setItems(buildItems());
        }

        ToolbarFlags.getInstance().setFlag1(true);
        designViewModel.notifyDesignChanged();
    }

    private void onLogoOptionSelected(AdapterView parent, View view, int position, long id) {
        // Each option position equals the skin mode it leads to, which is why the dialog
        // preselects the current mode: 0 default, 1 image, 2 and 3 text through showTextDialog, 4
        // no logo.
        switch (position) {
            case 0: resetLogo(); break; //default logo
            case 2:
            case 3: showTextDialog(position > 2); break; //text input
            case 1: //image
                try {
                    pickLogoLauncher.launch(null);
                } catch (ActivityNotFoundException e) {
                    Timber.e(e);
                }
                break;
            case 4: //no logo
                // Mode 4 stores the markup <br> as logo text instead of a logo.
                designManager.setLogoText("<br>");
                designManager.setSkinMode(4);
                adapter.setItems(buildItems());
                ToolbarFlags.getInstance().setFlag1(true);
                designViewModel.notifyDesignChanged();
                break;
        }
    }

    private void onLogoPicked(String logo) {
        // Mode 1 means an image logo; the path is stored as an img tag, not as a bare path.
        designManager.setSkinMode(1);

        //scale image with css class "smaller"
        logo = "<img class=\"smaller\" src=\"file://" + logo + "\" />";
        designManager.setLogoText(logo);

        ToolbarFlags.getInstance().setFlag1(true);
        // A new image starts at 80 by 80 px with radius 100.
        logoInfo.setHeight(80);
        logoInfo.setWidth(80);
        logoInfo.setRadius(100);
        
        adapter.setItems(buildItems());
        designViewModel.notifyBackgroundChanged();
        designViewModel.setLogoDesign(logoInfo);
    }

    private void onLogoUriPicked(Uri uri) {
        // Same copy pipeline as the background page, with prefix logo; the stored path goes to
        // onLogoPicked on the main thread, and errors are only logged.
        UriFileUtils.copyToContentDirAsync(requireContext(), uri, "logo", ".png")
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxAdapters.fromFlowable(getViewLifecycleOwner()))
                .subscribe(this::onLogoPicked, Timber::e);
    }

    public final ActivityResultLauncher<Void> pickLogoLauncher = registerForActivityResult(
            new PickImageContract(), this::onLogoUriPicked);

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which sets designViewModel.
        logoInfo = designViewModel.getLogoInfo();
    }
    
    @Override
    public List<BaseIcon> buildItems() {
        // The item set depends on the mode: 0 and 1 get size and radius badges, 2 gets font size
        // and style, and 3 and 4 get only the options item.
        int mode = designManager.getSkinMode();
        List<BaseIcon> items = new ArrayList<>();
        //options item
        items.add(BaseIcon.newSimple(1).title(getString(R.string.oy))
                .icon(ColorUtils.getDrawable(requireContext(), R.drawable.c9))
                .summary(ThemeUtils.getArrayItem(requireContext(), R.array.h, designManager.getSkinMode())).build());

        // A stored width or height of 0 is shown as 10, the empty value, with its label.
        if (mode == 0 || mode == 1) {
            //add size width item
            items.add(BaseIcon.newBadge(3)
                    .title(getString(R.string.tw)).icon(ColorUtils.getDrawable(requireContext(), R.drawable.d6))
                    .range(10, 127).value(logoInfo.getWidth() == 0 ? 10 : logoInfo.getWidth())
                    .format("%dpx").emptyValue(10, getString(R.string.ay)).build());
            
            //add size height item
            items.add(BaseIcon.newBadge(2)
                    .title(getString(R.string.i4)).icon(ColorUtils.getDrawable(requireContext(), R.drawable.a_))
                    .range(10, 127).value(logoInfo.getHeight() == 0 ? 10 : logoInfo.getHeight())
                    .format("%dpx").emptyValue(10, getString(R.string.ay)).build());

            //add border radius item
            items.add(BaseIcon.newBadge(4)
                    .title(getString(R.string.dp)).icon(ColorUtils.getDrawable(requireContext(), R.drawable.ci))
                    .range(0, 100).value(logoInfo.getRadius())
                    .format("%d%%").emptyValue(-1, null).build());
        } else if (mode == 2) {
            //add font size item
            items.add(BaseIcon.newBadge(5)
                    .title(getString(R.string.om)).icon(ColorUtils.getDrawable(requireContext(), R.drawable.c2))
                    .range(10, 63).value(logoInfo.getFontSize()).format("%dpx").build());

            //add font style item
            String type = null;
            // Joins the bold and italic labels; trim drops the extra space when only one applies,
            // and the summary stays null when neither does.
            if (logoInfo.isBold() || logoInfo.isItalic()) {
                type = String.format(Locale.getDefault(), "%s %s",
                        logoInfo.isBold() ? getString(R.string.ch) : "", logoInfo.isItalic() ? getString(R.string.j8) : ""
                ).trim();
            }
            items.add(BaseIcon.newSimple(6).title(getString(R.string.hm))
                    .icon(ColorUtils.getDrawable(requireContext(), R.drawable.c3))
                    .summary(type).build());
        }

        return items;
    }

    @Override
    public void onItemClicked(BaseIcon changedItem, int position) {
        super.onItemClicked(changedItem, position);
        int progress = 0;
        
        if (changedItem instanceof BadgeIcon) {
            BadgeIcon badgeIcon = (BadgeIcon) changedItem;
            // A badge at its empty value stores 0: moving width down to 10 saves 0, which
            // buildItems shows again as 10 with the empty label.
            progress = badgeIcon.getProgress() == badgeIcon.getEmptyValue() ? 0 : badgeIcon.getProgress();
        }
        
        switch (changedItem.getCode()) {
            case 1: //show options dialog.
                showOptionsDialog();
                break;
            case 3: //width
                logoInfo.setWidth(progress);
                designViewModel.setLogoDesign(logoInfo);
                break;
            case 2: //height
                logoInfo.setHeight(progress);
                designViewModel.setLogoDesign(logoInfo);
                break;
            case 4: //border radius
                // Radius and font size are stored as raw slider values, without the empty-value
                // mapping.
                logoInfo.setRadius(((BadgeIcon) changedItem).getProgress());
                designViewModel.setLogoDesign(logoInfo);
                break;
            case 5: //font size
                logoInfo.setFontSize(((BadgeIcon) changedItem).getProgress());
                designViewModel.setLogoDesign(logoInfo);
                break;
            case 6: //cycle font style
                // Encodes bold as 1 and italic as 2, adds 1 and wraps 4 to 0, cycling none, bold,
                // italic, both. Bold alone is 1 + 1 = 2, i.e. italic alone.
                int flag = (logoInfo.isBold() ? 1 : 0) + (logoInfo.isItalic() ? 2 : 0) + 1;
                if (flag > 3) flag = 0;
                logoInfo.setBold((flag & 1) != 0);
                logoInfo.setItalic((flag & 2) != 0);
                designViewModel.setLogoDesign(logoInfo);
                //directly update UI with no notification.
                String type = null;
                if (logoInfo.isBold() || logoInfo.isItalic())
                    type = String.format(Locale.getDefault(), "%s %s",
                            logoInfo.isBold() ? getString(R.string.ch) : "",
                            logoInfo.isItalic() ? getString(R.string.j8) : ""
                    ).trim();
                ((SimpleIcon) changedItem).subtitle = type;
                // Only this row is refreshed; the list is not rebuilt.
                adapter.notifyItemChanged(position);
                break;
        }
    }

    public final void showTextDialog(boolean showLabel) {
        // Prefills the current logo text for modes 2 and 3, and for mode 1 only in the labelled
        // variant; modes 0 and 4 start empty.
        int mode = designManager.getSkinMode();
        String message = "";
        if (mode != 0 && (mode != 1 || showLabel) && mode != 4) {
            message = designManager.getLogoText();
        }
        DialogBuilder.with(requireContext()).setTitle(showLabel ? 2131689811 : R.string.r9)
                .addEditText(0, message, "", 4)
                .setPositiveButton(android.R.string.ok, (d, c) -> onLogoTextConfirmed(showLabel, d, c))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public final void showOptionsDialog() {
        // The current skin mode is the preselected choice.
        DialogBuilder.with(requireContext()).setTitle(R.string.oy)
                .setSingleChoiceItems(R.array.h, designManager.getSkinMode(), (parent, view, position, id) -> onLogoOptionSelected(parent, view, position, id))
                .show();
    }

    public final void resetLogo() {
        // Mode 0 with null text is the default logo; height 72, width 0 (shown as 10) and radius 0
        // are its restored sizes.
        designManager.setSkinMode(0);
        designManager.setLogoText(null);
        ToolbarFlags.getInstance().setFlag1(true);
        logoInfo.setHeight(72);
        logoInfo.setWidth(0);
        logoInfo.setRadius(0);
        adapter.setItems(buildItems());
        designViewModel.setLogoDesign(logoInfo);
    }
}
