/*
 * Shows a menu sheet as a five-column grid of MenuItem tiles built from settings, the page url and
 * the bookmark store. It starts with the action set (ids 1 to 10). Tapping item 9 swaps in the
 * page set (ids 11 to 20). Taps are recorded in selectedAction and longPressed and reported
 * through MenuListener. A click calls onMenuReset then onActionHighlighted. A long click, or the
 * footer with the fixed action 21, calls onMenuReset then onActionSelected. The listener receives
 * onBusyChanged(false) once the view is ready and onBusyChanged(true) when it is replaced or the
 * view is destroyed. url and title come from the arguments in onCreate.
 */
package app.translate.page;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.menu.sheet.MenuAdapter;
import app.menu.sheet.MenuItem;
import app.model.HistoryItem;
import app.di.AppAccessors;
import app.settings2.SettingsStore2;
import app.settings2.WebSettingsFlags;
import app.util.LinkUtils;
import app.web.UrlChecker;
import app.ui.util.ColorUtils;
import androidx.recyclerview.widget.DefaultItemAnimator;

import mark.viaa.gp.R;

import java.util.ArrayList;
import java.util.List;

public class MenuSheetFragment extends SheetFragment {

    @Nullable public MenuListener listener = null;
    /**
     * Created in onViewCreated and passed to the adapter. Both builders clear and refill this list
     * in place and then call notifyDataSetChanged.
     */
    public List<MenuItem> items;
    public MenuAdapter adapter;
    public String url = null;
    public String title = null;
    public SettingsStore2 settings;
    // states
    public int selectedAction = 0;
    public boolean longPressed = false;

    private void onCloseClicked(View v) {
        if (listener == null) {
            return;
        }

        listener.onMenuReset();
    }

    private void onFooterClicked(View v) {
        // 21 is outside the 1 to 20 ids used by the item builders, so the footer action cannot be
        // mistaken for a tile.
        selectedAction = 21;
        longPressed = false;

        if (listener == null) {
            return;
        }

        // onMenuReset always comes before the action callback, both here and in the item handlers.
        listener.onMenuReset();
        listener.onActionSelected(selectedAction);
    }

    private void onItemClicked(View view, int position) {
        MenuItem item = this.items.get(position);

        // item 9 swaps the action items for the page items
        if (item.getId() == 9) {
            // Passes whether the sheet is anchored at the bottom, then rebuilds the grid with the
            // page items.
            LinkUtils.animateLayoutChange(this.getView(), (this.gravity & Gravity.BOTTOM) == Gravity.BOTTOM);
            this.buildPageItems();

            // Switching to the page items changes neither selectedAction nor the listener, so it
            // is not reported as an action.
            return;
        }

        selectedAction = item.getId();
        longPressed = false;

        if (listener == null) {
            return;
        }

        listener.onMenuReset();
        listener.onActionHighlighted(selectedAction);
    }

    /**
     * A long press on item 9 does not switch sets; it is reported like any other id. It returns
     * true, consuming the event, even when no listener is set.
     */
    private boolean onItemLongClicked(View view, int position) {
        selectedAction = this.items.get(position).getId();
        longPressed = true;

        if (listener == null) {
            return true;
        }

        listener.onMenuReset();
        listener.onActionSelected(selectedAction);

        return true;
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        // Releases the listener with onBusyChanged(true) and then drops it, so taps after teardown
        // reach nobody.
        if (this.listener != null) {
            this.listener.onBusyChanged(true);
            this.listener = null;
        }

        super.onDestroyView();
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.ci).setVisibility(View.GONE);
        // The list is created here, so buildActionItems and buildPageItems may only run after this
        // point.
        this.items = new ArrayList<>();

        RecyclerView list = view.findViewById(R.id.d7);

        list.setItemAnimator(new DefaultItemAnimator());
        // Five columns, so each set of ten tiles fills two rows.
        list.setLayoutManager(new GridLayoutManager(getContext(), 5));

        // For a top-anchored sheet, removing and re-adding the list makes it the last child of the
        // content view, and the view by is turned 180 degrees. This cast requires the inflated
        // layout root to be a ViewGroup.
        if ((this.gravity & Gravity.TOP) == Gravity.TOP) {
            ((ViewGroup) this.contentView).removeView(list);
            ((ViewGroup) this.contentView).addView(list);
            view.findViewById(R.id.by).setRotation(180);
        }

        view.findViewById(R.id.by).setOnClickListener(this::onCloseClicked);
        view.findViewById(R.id.c1).setOnClickListener(this::onFooterClicked);
        // The adapter must exist before buildActionItems, because that method calls
        // adapter.notifyDataSetChanged.
        this.adapter = new MenuAdapter(this.items);
        this.buildActionItems();
        list.setAdapter(this.adapter);
        this.adapter.setOnItemClickListener(this::onItemClicked);
        this.adapter.setOnItemLongClickListener(this::onItemLongClicked);

        // A listener set before the view existed is marked busy here, because setListener skips
        // that step while the adapter is null.
        if (this.listener == null) {
            return;
        }

        this.listener.onBusyChanged(false);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b, container, false);
    }

    /**
     * Resolves the drawable and the string at once, so it needs an attached context.
     */
    public final MenuItem createItem(int id, @DrawableRes int icon, @StringRes int title, boolean enabled, boolean active) {
        return new MenuItem(id, ColorUtils.getDrawable(getContext(), icon), this.getString(title), enabled, active);
    }

    public final void buildActionItems() {
        this.items.clear();
        // The active flags copy the current settings at build time; they are not updated later.
        this.items.add(this.createItem(1, R.drawable.cb, R.string.a_, true, this.settings.isNightMode()));
        this.items.add(this.createItem(2, R.drawable.bb, R.string.h, true, false));
        this.items.add(this.createItem(3, R.drawable.c5, R.string.a2, true, false));
        this.items.add(this.createItem(4, R.drawable.bi, R.string.x, true, false));
        this.items.add(this.createItem(5, R.drawable.cc, R.string.a3, true, this.settings.getWebSettingsFlags().isFlag64()));
        this.items.add(this.createItem(6, R.drawable.cq, R.string.ao, true, false));
        // url may be null if no "url" argument was given. The page counts as bookmarked only when
        // a record is found and its id is non-negative; that choice sets both the label and the
        // active state.
        HistoryItem item = AppAccessors.getRepositoryAccess().findFirstByKeyword(this.url);
        boolean bookmarked = item != null && !(item.getId() < 0);
        this.items.add(this.createItem(7, R.drawable.b8,
                bookmarked ? R.string.ci : R.string.b, true, bookmarked));
        this.items.add(this.createItem(8, R.drawable.cf, R.string.ad, true, this.settings.getWebSettingsFlags().isFlag2048()));
        this.items.add(this.createItem(9, R.drawable.d1, R.string.aq, true, false));
        this.items.add(this.createItem(10, R.drawable.cp, R.string.o5, true, false));
        this.adapter.notifyDataSetChanged();
    }

    public final void buildPageItems() {
        this.items.clear();

        // Item 14 is enabled only when the url is not the home page.
        boolean isInvalid = !UrlChecker.isHomePage(getContext(), url);
        // Item 15 is enabled for network URLs, and also for file URLs on API 21 and later.
        boolean isAllowedProtocol = URLUtil.isNetworkUrl(url) ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        URLUtil.isFileUrl(url));
        // Item 12 is disabled for file URLs.
        boolean isOnlineProtocol = !URLUtil.isFileUrl(url);

        this.items.add(this.createItem(11, R.drawable.a8, R.string.a0, true, false));
        this.items.add(this.createItem(12, R.drawable.cm, R.string.al, isOnlineProtocol, false));
        this.items.add(this.createItem(13, R.drawable.cd, R.string.am, true, false));
        this.items.add(this.createItem(14, R.drawable.d3, R.string.ar, isInvalid, false));
        this.items.add(this.createItem(15, R.drawable.bd, R.string.ap, isAllowedProtocol, false));
        this.items.add(this.createItem(16, R.drawable.c4, R.string.a1, true, this.settings.isAdBlockEnabled()));

        WebSettingsFlags flags = this.settings.getWebSettingsFlags();
        // Three cases pick the label. With flag32 set the label is ii. With flag32 clear and
        // flag16 clear it is ij. Otherwise it is ik. Only the ik case is inactive; for example,
        // flag32 false and flag16 true gives compatMode false.
        boolean compatMode = flags.isFlag32() || !flags.isFlag16();
        int iconText;

        if (flags.isFlag32()) {
            iconText = R.string.ii;
        } else if (!flags.isFlag16()) {
            iconText = R.string.ij;
        } else {
            iconText = R.string.ik;
        }

        this.items.add(this.createItem(17, R.drawable.cg, iconText, true, compatMode));
        this.items.add(this.createItem(18, R.drawable.ck, R.string.n2, true, false));
        // Active for any link-open mode other than 1.
        this.items.add(this.createItem(19, R.drawable.d5, R.string.b9, true, this.settings.getLinkOpenMode() != 1));
        this.items.add(this.createItem(20, R.drawable.c8, R.string.l2, true, false));
        this.adapter.notifyDataSetChanged();
    }

    public void setListener(MenuListener listener) {
        if (this.listener != null) {
            // The outgoing listener is released before it is replaced.
            this.listener.onBusyChanged(true);
        }

        this.listener = listener;

        // The adapter exists only after onViewCreated, so the new listener is marked busy only
        // when the view is already built. A null listener is skipped.
        if (this.adapter != null && this.listener != null) {
            this.listener.onBusyChanged(false);
        }
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched here so that settings is ready before onViewCreated builds the items.
        this.settings = AppAccessors.getAppSettingsAccess();

        if (getArguments() != null) {
            // A missing key keeps the current value, which is null by default.
            this.url = getArguments().getString("url", this.url);
            this.title = getArguments().getString("title", this.title);
        }
    }

    public interface MenuListener {
        /**
         * Called with false once the menu is shown and with true when it is released.
         */
        void onBusyChanged(boolean reset);

        /**
         * Called before every item or footer action.
         */
        void onMenuReset();

        /**
         * Called when an item is clicked.
         * @param itemType the id of the {@link MenuItem}.
         */
        void onActionHighlighted(int itemType);

        /**
         * Called when an item is long clicked or the footer is clicked.
         * @param itemType the id of the {@link MenuItem}.
         */
        boolean onActionSelected(int itemType);
    }
}
