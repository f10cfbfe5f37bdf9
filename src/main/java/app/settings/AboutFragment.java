/*
 * Builds the about screen. createContentView assembles a header (icon, title, version) above a
 * RecyclerView, and onViewCreated fills that list with menu rows. Which rows appear depends on the
 * locale check, the license check and two cloud flags. Taps on rows come back through onItemClick,
 * which maps each row id either to an in-app action or to a URL handed to openLink. The list field
 * is shared by both creation methods, so createContentView must run before onViewCreated. Tapping
 * the icon opens the log screen, and tapping the version shows device info in a toast.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.widget.DecorationLayout;
import com.valmeno.support.widget.TitleBar;

import app.di.AppAccessors;
import h.a.r.config.CloudConfig;
import app.ui.fragment.ToolbarFragment;
import app.ui.style.TextStyle;
import app.ui.style.ThemeResolver;
import app.util.AppUtils;
import app.util.IntentFactory;
import app.ui.util.LicenseManager;
import app.util.LinkUtils;
import app.util.TitleBarUtils;
import app.builder.ViewAnchor;
import d.h.g.list.DialogBuilder;
import app.list.item.ItemAdapter;
import app.list.item.MenuItem;
import d.h.g.s.overscroll.StretchEdgeEffectFactory;
import app.ui.util.FragmentNav;
import app.ui.util.ToastUtils;
import app.ui.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import mark.via.Shell;
import mark.viaa.gp.R;

/**
 * Acts as the click listener for its own ItemAdapter. Every id added in onViewCreated needs a
 * matching case in onItemClick, because an unmatched id falls to default and does nothing.
 */
public class AboutFragment extends ToolbarFragment implements ItemAdapter.ItemClickListener {
    /**
     * Assigned in createContentView and configured in onViewCreated; it stays null until the
     * content view is built.
     */
    public RecyclerView list;

    public AboutFragment() {
    }

    /**
     * A null or empty URL is ignored, so a case that yields no link does nothing. Otherwise the
     * URL is handed to LinkUtils with the fragment's context, and requireContext throws if the
     * fragment is detached.
     */
    public final void openLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        LinkUtils.openUrl(requireContext(), url);
    }

    /**
     * Reached only from the header icon's click listener.
     */
    public final void openFeedback() {
        FragmentNav.navigate(this, LogFragment.class);
    }

    /**
     * The neutral button has a null listener, so pressing it just closes the dialog. Reached from
     * row 7, which is only listed when no license is present.
     */
    public final void showInfoDialog() {
        DialogBuilder.with(requireContext())
                .setMessage(R.string.fh)
                .setTitle(R.string.fi)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }


    @Override
    public void onItemClick(View view, int position, MenuItem item) {
        String url;

        switch (item.getId()) {
            case 1:
                FragmentNav.navigate(this, LanguageFragment.class);
                return;
            case 2:
                // Terms and privacy addresses are read from the app settings access at click time,
                // not written into this class.
                url = AppAccessors.getAppSettingsAccess().getLinks().termsUrl();
                break;
            case 4:
                url = "https://repo.example/browser";
                break;
            case 3:
                url = AppAccessors.getAppSettingsAccess().getLinks().privacyUrl();
                break;
            case 7:
                showInfoDialog();
                return;
            case 6:
                url = "http://contact.example/contact/qqgroup/";
                break;
            case 10:
                url = "https://microblog.example/developer";
                break;
            case 5:
                // Both checks are repeated at click time, so a license or locale change after the
                // list was built changes the page. Only licensed with a non-Chinese locale gets
                // the first URL; every other combination gets the second.
                boolean hasLicense = LicenseManager.isLicensed();
                boolean chinese = AppUtils.isChinese();
                url = hasLicense && !chinese ?
                        "http://contact.example/contact/telegram/" :
                        "http://contact.example/contact/telegram-zh/";
                break;
            case 14:
                url = "http://contact.example/contact/wechat/";
                break;
            case 9:
                url = "https://social.example/developer";
                break;
            case 12:
                // Only a Shell host can run the cloud action. Any other activity, or none, makes
                // the tap a no-op with no toast.
                Activity activity = getActivity();
                if (!(activity instanceof Shell)) {
                    return;
                }

                // The toast is shown before the action is started on the host.
                ToastUtils.showToast(requireContext(), R.string.d2);
                ((Shell) activity).applyCloudAction();
                return;
            case 13:
                // The mail intent is wrapped in a chooser whose title is the same string used as
                // this row's label.
                Intent emailIntent = IntentFactory.createEmailIntent(
                        "developer@mail.example", "", "", "");
                Intent intent = Intent.createChooser(emailIntent, getString(R.string.gd));
                startActivity(intent);
                return;
            case 15:
                url = "https://feedback.example/product";
                break;
            default:
                return;
        }

        openLink(url);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // No item animator is set, since the list is filled once here and never changed
        // afterwards.
        list.setItemAnimator(null);
        list.setEdgeEffectFactory(new StretchEdgeEffectFactory());
        list.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        boolean isChinese = AppUtils.isChinese();
        boolean licensed = LicenseManager.isLicensed();
        List<MenuItem> items = new ArrayList<>();
        if (CloudConfig.getInstance().isFlagOneSet()) {
            items.add(new MenuItem(12, getString(R.string.d0)));
        }

        // The empty branch means row 15 is added in every case except licensed with a non-Chinese
        // locale. This is the same split that picks the URL for row 5.
        if (licensed && !isChinese) {
        } else {
            items.add(new MenuItem(15, getString(R.string.rp)));
        }

        items.add(new MenuItem(5, getString(R.string.jg)));
        if (isChinese) {
            items.add(new MenuItem(6, getString(R.string.jf)));
        }

        items.add(new MenuItem(13, getString(R.string.gd)));
        // Row 14 needs both the Chinese locale and the second cloud flag.
        if (isChinese && CloudConfig.getInstance().isFlagTwoSet()) {
            items.add(new MenuItem(14, getString(R.string.tt)));
        }

        items.add(new MenuItem(9, getString(R.string.hi)));
        if (isChinese) {
            items.add(new MenuItem(10, getString(R.string.hj)));
        }

        // The info row 7 appears only without a license, and it opens showInfoDialog.
        if (!licensed) {
            items.add(new MenuItem(7, getString(R.string.fh)));
        }

        items.add(new MenuItem(4, getString(R.string.i6)));
        items.add(new MenuItem(2, getString(R.string.r8)));
        items.add(new MenuItem(3, getString(R.string.mn)));

        items.add(new MenuItem(1, getString(R.string.lr)));
        // The adapter gets this fragment as its listener, so row taps reach onItemClick.
        ItemAdapter adapter = new ItemAdapter(items);
        adapter.setListener(this);
        list.setAdapter(adapter);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        DecorationLayout parent = (DecorationLayout) new ViewAnchor<>(
                new DecorationLayout(requireContext()),
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))
                .apply(v -> v.setStickyHeaderEnabled(false)).getView();

        list = (RecyclerView) new ViewAnchor<>(
                new RecyclerView(requireContext()),
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))
                .getView();

        LinearLayout header = (LinearLayout) new ViewAnchor<>(
                new LinearLayout(requireContext()),
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT))
                .setPaddingVertical(ViewUtil.dpToPx(requireContext(), 24.0F))
                .apply(v -> {
                    v.setOrientation(LinearLayout.VERTICAL);
                    v.setGravity(Gravity.CENTER_HORIZONTAL);
                })
                .getView();

        // Icon
        ImageView icon = (ImageView) new ViewAnchor<>(
                new ImageView(requireContext()),
                new LinearLayout.LayoutParams(
                        ViewUtil.dpToPx(requireContext(), 60.0F),
                        ViewUtil.dpToPx(requireContext(), 60.0F)))
                .apply(this::styleIcon)
                .getView();

        // Title
        TextView title = (TextView) new ViewAnchor<>(
                new TextView(requireContext()),
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT))
                .setTopMargin(ViewUtil.dpToPx(requireContext(), 12.0F))
                .apply(this::styleTitle)
                .getView();

        // Version
        TextView version = (TextView) new ViewAnchor<>(
                new TextView(requireContext()),
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT))
                .setTopMargin(ViewUtil.dpToPx(requireContext(), 2.0F))
                .apply(this::styleVersion)
                .getView();

        // Adding order sets the vertical stacking in the centered column: icon, then title, then
        // version.
        header.addView(icon);
        header.addView(title);
        header.addView(version);

        // The list is created above in this method, before onViewCreated configures it.
        parent.addView(list);
        parent.setHeaderView(header);
        return parent;
    }

    /**
     * The text size is taken in pixels from the theme's medium icon size, not from a text
     * dimension.
     */
    private void styleTitle(TextView view) {
        TextStyle.applyTextColor(view);
        int iconSize = ThemeResolver.getMediumIconSize(requireContext());
        TextStyle.setTextSizePx(view, iconSize);
        view.setText(R.string.bz);
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void styleIcon(ImageView view) {
        view.setContentDescription(getString(R.string.e9));
        view.setImageResource(R.drawable.b1);
        // Makes the icon the entry point to the log screen through openFeedback.
        view.setOnClickListener(this::onFeedbackClick);
    }

    private void onFeedbackClick(View view) {
        openFeedback();
    }

    private void styleVersion(TextView view) {
        // The version text is sized from the theme's large icon size. The version string is set
        // directly in code.
        int largeSize = ThemeResolver.getLargeIconSize(requireContext());
        TextStyle.setTextSizePx(view, largeSize);
        view.setTextColor(ThemeResolver.getPrimaryTextColor(requireContext()));
        view.setText("4.7.0");
        // The condensed typeface is applied only on API levels above Jelly Bean; older devices
        // keep the default.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            view.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        }

        view.setOnClickListener(this::onVersionClick);
    }

    private void onVersionClick(View view) {
        // Device info comes from AppUtils and is shown as a toast.
        ToastUtils.showToast(requireContext(), AppUtils.getDeviceInfo(requireContext()));
    }

    @Override
    public void onConfigureTitleBar(TitleBar listener) {
        // Parent setup runs first, then the title is set from this screen's string resource.
        super.onConfigureTitleBar(listener);
        TitleBarUtils.setTitleRes(listener, R.string.o6);
    }
}
