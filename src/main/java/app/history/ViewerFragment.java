/*
 * Hosts a three-page pager of bookmark, URL-list and offline-page fragments, with tab titles in
 * the title bar and a shared PlaylistViewModel. createContentView creates the pager and
 * onConfigureTitleBar creates the tab strip, and onViewCreated then wires them together, so both
 * must run before it. The fragment tells the view model which page type is active through setIndex
 * on resume, page change and unhide, and sends 0 on pause or hide. It switches the window to
 * adjust-nothing soft input while attached and restores the previous mode on detach. On destroy it
 * posts the view model's filter entries as a fragment result.
 */
package app.history;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import androidx.lifecycle.ViewModelProvider;

import com.valmeno.support.widget.TitleBar;
import com.valmeno.support.widget.VTabLayout;

import app.di.AppAccessors;
import app.ui.fragment.ToolbarFragment;
import app.ui.url.UrlListBundle;
import app.builder.ViewBuilderImpl;
import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ToastUtils;
import app.ui.util.ViewUtil;
import app.widget.GestureEditorView;

import mark.viaa.gp.R;

public class ViewerFragment extends ToolbarFragment {
    /**
     * Page types in pager order: the position of a type here is its pager position, and
     * getPageTitle and PagerAdapter map each value to a title or fragment.
     */
    public static final int[] PAGE_TYPES = {1, 2, 3};

    public PlaylistViewModel viewModel;
    public ViewPager2 pager;
    public GestureEditorView gestureView;
    public VTabLayout tabLayout;
    /**
     * Soft input mode saved from the window in onAttach so that onDetach can put it back.
     */
    public int softInputMode;

    /**
     * Builds the arguments read by isPaddingEnabled ("draggable") and onViewCreated ("page");
     * initPage is a page type from PAGE_TYPES, not a pager position.
     */
    public static Bundle newArguments(boolean draggable, int initPage) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("draggable", draggable);
        bundle.putInt("page", initPage);
        return bundle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Window window = getActivity().getWindow();
        if (window == null) {
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
            return;
        }

        // Remember the current mode so that it can be restored later
        softInputMode = window.getAttributes().softInputMode;
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onDetach() {
        Window window = getActivity().getWindow();
        // A saved mode equal to SOFT_INPUT_STATE_UNSPECIFIED doubles as "nothing saved", so in
        // that case the window is left as it is.
        if (softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED && window != null) {
            window.setSoftInputMode(softInputMode);
        }
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, and the page fragments and observers below
        // share this one instance.
        viewModel = new ViewModelProvider(this, AppAccessors.getViewModelAccess()).get(PlaylistViewModel.class);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 0 matches no entry in PAGE_TYPES, so the view model is told that no page is active;
        // otherwise the current position is mapped back to its type, e.g. position 1 gives 2.
        viewModel.setIndex(hidden ? 0 : PAGE_TYPES[pager.getCurrentItem()]);
    }

    @Override
    public void onPause() {
        viewModel.setIndex(0);
        super.onPause();
    }

    @Override
    public void onResume() {
        viewModel.setIndex(PAGE_TYPES[pager.getCurrentItem()]);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gestureView = (GestureEditorView) view.findViewById(ViewUtil.viewId);
        ViewUtil.enlargeTouchSlop(pager);
        // Child fragments are tied to the view lifecycle, so pages are torn down with the view
        // rather than with the fragment.
        pager.setAdapter(new PagerAdapter(getChildFragmentManager(), getViewLifecycleOwner().getLifecycle(), PAGE_TYPES));

        // The page callback is registered only in draggable mode; without it, gesture state and
        // index are not updated on swipe.
        if (isPaddingEnabled()) {
            pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    // Gestures stay on only for the first page; e.g. selecting position 2 disables
                    // them and sets the index to PAGE_TYPES[2] = 3.
                    getGestureView(ViewerFragment.this).setEnableGesture(position == 0);
                    getViewModel(ViewerFragment.this).setIndex(getPageTypes()[position]);
                }
            });
        }

        // Titles are built in PAGE_TYPES order so that tab i labels pager position i.
        String[] titles = new String[PAGE_TYPES.length];
        for (int i = 0; i < PAGE_TYPES.length; i++) {
            titles[i] = getPageTitle(PAGE_TYPES[i]);
        }
        tabLayout.setupWithViewPager(pager, titles);

        if (getArguments() != null) {
            // The argument is a page type, converted here to a position; a missing "page" key
            // gives 0, which matches no type, and the pager keeps its default page.
            int index = findPageIndex(getArguments().getInt("page", 0));
            if (index >= 0) {
                pager.setCurrentItem(index, false);
            }
        }
        // count is read as a page type and animates the pager to that page, while reload events
        // leave this screen and clear events show a hint.
        viewModel.count.observe(getViewLifecycleOwner(), this::selectPage);
        viewModel.reloadEvents.observe(getViewLifecycleOwner(), this::onPrimaryAction);
        viewModel.clearEvents.observe(getViewLifecycleOwner(), this::showHint);
        // The offscreen limit is applied a second after the view is built, not at once, so
        // neighbouring pages are kept only from then on.
        pager.postDelayed(this::limitPages, 1000L);
    }

    @Override
    public void onDestroy() {
        // The entries go to the activity's fragment manager under the key "result", so a listener
        // there gets them when this fragment is destroyed.
        getActivity().getSupportFragmentManager().setFragmentResult("result", UrlListBundle.toBundle(viewModel.getFilterEntries()));
        super.onDestroy();
    }

    /**
     * Static accessors used by the anonymous page callback to reach this instance's fields.
     */
    public static GestureEditorView getGestureView(ViewerFragment f) {
        return f.gestureView;
    }

    public static int[] getPageTypes() {
        return ViewerFragment.PAGE_TYPES;
    }

    public static PlaylistViewModel getViewModel(ViewerFragment f) {
        return f.viewModel;
    }

    /**
     * Linear search of PAGE_TYPES returning the position of pageType, or -1 when it is absent
     * (e.g. 3 gives 2, 0 gives -1).
     */
    public final int findPageIndex(int pageType) {
        for (int i = 0; i < PAGE_TYPES.length; i++) {
            if (PAGE_TYPES[i] == pageType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null for a type outside PAGE_TYPES, so every entry there needs a case here.
     */
    public final String getPageTitle(int pageType) {
        int id;
        switch (pageType) {
            case 1: id = R.string.h; break;
            case 2: id = R.string.a2; break;
            case 3: id = R.string.am; break;
            default: return null;
        }
        return getString(id);
    }

    @Override
    public boolean isPaddingEnabled() {
        // True unless arguments exist and hold "draggable" set to false, so a fragment without
        // arguments counts as draggable.
        return getArguments() == null || getArguments().getBoolean("draggable", true);
    }

    private void onActionClick(View view) {
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    private void selectPage(Integer pageType) {
        int index = findPageIndex(pageType);
        if (index >= 0) {
            pager.setCurrentItem(index, true);
        }
    }

    private void onPrimaryAction(Void unused) {
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    private void showHint(Void unused) {
        ToastUtils.showToast(requireContext(), R.string.lt);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup root) {
        // -1 is the platform's MATCH_PARENT constant in both dimensions; the pager is kept in a
        // field for onViewCreated.
        ViewPager2 viewPager2 = new ViewBuilderImpl<>(new ViewPager2(requireContext()))
                .setSize(-1, -1).build();
        this.pager = viewPager2;
        return viewPager2;
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        titleBar.setNavigationResource(R.drawable.b9, R.string.kz, this::onActionClick);
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants, so the tabs fill the bar's
        // height and take only the width they need.
        this.tabLayout = new ViewBuilderImpl<>(new VTabLayout(requireContext()))
                .setHeight(-1).setWidth(-2).setCallback(this::styleTabs).build();
        titleBar.addCustomView(tabLayout);
    }

    /**
     * Hides the selection indicator and takes text colour and size from the theme.
     */
    private void styleTabs(VTabLayout tabLayout) {
        tabLayout.setIndicatorColor(Color.TRANSPARENT);
        int textColor = ThemeUtils.getThemeResource(requireContext(), R.attr.b7);
        tabLayout.setTextColor(ColorUtils.getColor(requireContext(), textColor));
        tabLayout.setTextSize(ThemeUtils.getThemeDimension(requireContext(), R.dimen.a3));
        tabLayout.setAllCaps(false);
    }

    private void limitPages() {
        pager.setOffscreenPageLimit(1);
    }

    /**
     * Creates a fresh fragment per position from the given type array; the item count is the array
     * length.
     */
    public static class PagerAdapter extends FragmentStateAdapter {
        public final int[] pageTypes;

        public PagerAdapter(FragmentManager fm, Lifecycle lifecycle, int[] pageTypes) {
            super(fm, lifecycle);
            this.pageTypes = pageTypes;
        }

        @Override
        public int getItemCount() {
            return pageTypes.length;
        }

        @Override
        public Fragment createFragment(int position) {
            // Any type other than 1, 2 or 3 makes createFragment throw.
            int type = pageTypes[position % pageTypes.length];
            switch (type) {
                case 1: return new BookmarkListFragment();
                case 2: return new UrlListFragment();
                case 3: return new OfflinePagesFragment();
                default: throw new NullPointerException("DataPagerAdapater can not find a fragment " +
                        "for " + pageTypes[position]);
            }
        }
    }
}
