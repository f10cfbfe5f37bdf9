/*
 * Builds a horizontal title bar entirely in code. The constructor adds a weighted spacer. The
 * title and custom views are inserted before the spacer, menu items are appended after it, and the
 * navigation view goes at index 0. Menu items exist both as child views found by id and as
 * MenuItem records in menuItems, and visibility changes keep the two in step. Navigation and menu
 * views both come from createMenuView, which makes an icon button when a drawable is given and a
 * text button otherwise.
 */
package com.valmeno.support.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import app.ui.base.AttrRes;
import app.ui.base.DimenRes;
import app.ui.base.DrawableRes;
import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class TitleBar extends LinearLayout {

    /**
     * These ids are generated once when the class loads and are shared by every TitleBar. Each
     * findViewById lookup only searches this bar's own view tree.
     */
    public static final int titleId = ViewUtil.generateViewId();
    public static final int navigationId = ViewUtil.generateViewId();
    public static final int searchViewId = ViewUtil.generateViewId();

    /**
     * Records of added menu items, in the order they were added. setGroupVisible walks this list,
     * and setItemVisible updates the visible flag of the matching record.
     */
    public final List<MenuItem> menuItems = new ArrayList<MenuItem>();

    /**
     * Takes leftover width through its weight of 1. Views inserted before it sit at the start of
     * the bar, and views appended after it sit at the end.
     */
    public Space spacer;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called from the constructor. Being final means a subclass cannot override it and run code
     * before the subclass's own fields are set.
     */
    public final void initView() {

        setOrientation(HORIZONTAL);

        ViewUtil.setBackgroundCompat(this, ColorUtils.getDrawable(getContext(), DrawableRes.titleBarBackground));

        spacer = new Space(getContext());
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        spacer.setLayoutParams(lp);
        addView(spacer);
    }


    /**
     * Index 0 places navigation ahead of the title and any custom views.
     */
    private void setNavigationView(View navigation) {
        addFirst(navigation);
    }

    /**
     * Inserting at the spacer's index pushes the spacer right, so repeated calls keep their call
     * order. For example, [spacer] becomes [A, spacer] and then [A, B, spacer].
     */
    public final void addBeforeSpacer(View view) {
        int index = indexOfChild(spacer);
        addView(view, index);
    }

    /**
     * 添加自定义view
     */
    public void addCustomView(View view) {
        addBeforeSpacer(view);
    }

    /**
     * 添加菜单item
     */
    public void addMenuItem(MenuItem menuItem, OnClickListener l) {

        // The check runs before the record is added, so a duplicate id throws without leaving a
        // stray entry in menuItems. The search covers the whole tree, including nested custom
        // views.
        if (findViewById(menuItem.itemId) != null) {
            throw new IllegalArgumentException("The menu item id must be unique");
        }
        menuItems.add(menuItem);

        View menuView = createMenuView(menuItem.icon, menuItem.title, l);
        menuView.setId(menuItem.itemId);
        menuView.setVisibility(menuItem.visible ? View.VISIBLE : View.GONE);
        // Appended after the spacer, so menu items line up at the end of the bar in the order they
        // were added.
        addAtEnd(menuView);
    }

    public final void addFirst(View view) {
        addView(view, 0);
    }

    public final void addAtEnd(View view) {
        addView(view);
    }

    /**
     * 菜单item
     */
    public final View createMenuView(Drawable icon, String title, OnClickListener l) {
        // XXX icon and title can be null
        View view;
        // If both an icon and a title are given, the icon wins and the title is only used as the
        // content description.
        if (icon != null) {
            ImageView imageView = new ImageView(getContext());
            view = imageView;
            imageView.setImageDrawable(icon);
            imageView.setColorFilter(ThemeUtils.getThemeColor(getContext(), AttrRes.menuIconColor));
            ViewUtil.setPaddingHV(view, (int) dpToPx(12), 0);
            imageView.setContentDescription(title);
        } else {
            TextView textView = new TextView(getContext());
            view = textView;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeUtils.getThemeDimension(getContext(), DimenRes.menuTextSize));
            textView.setTextColor(ThemeUtils.getThemeColor(getContext(), AttrRes.textColor));
            textView.setText(title);
            textView.setSingleLine();
            textView.setMaxLines(1);
            textView.setLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER);

            // Capitals are applied only on API 17 and above. On lower versions the title shows as
            // given.
            if (Build.VERSION.SDK_INT >= 17) {
                textView.setAllCaps(true);
            }
            ViewUtil.setPaddingHV(view, ThemeUtils.getThemeDimension(getContext(), DimenRes.menuPadding), 0);
        }
        ViewUtil.setBackgroundCompat(view, ColorUtils.getDrawable(view.getContext(), DrawableRes.menuBackground));
        view.setOnClickListener(l);
        // Icon views are a fixed 44dp wide and text views wrap their content. Both fill the bar's
        // height. At density 2.0 that is 88px wide with 8px margins.
        LayoutParams layoutParams = new LayoutParams((icon == null ? LayoutParams.WRAP_CONTENT : (int) dpToPx(44)),
                LayoutParams.MATCH_PARENT);
        // The cast truncates. For example, 4dp at density 1.5 gives 6px.
        int magin = (int) dpToPx(4);
        layoutParams.leftMargin = magin;
        layoutParams.rightMargin = magin;
        layoutParams.topMargin = magin;
        layoutParams.bottomMargin = magin;
        view.setLayoutParams(layoutParams);

        return view;
    }

    /**
     * Multiplies dp by the display density. For example, 12dp at density 3.0 gives 36px.
     */
    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    public String getSearchViewContent() {
        // The cast assumes any view with searchViewId is an EditText. Returns null when no such
        // view exists.
        EditText searchView = (EditText) findViewById(searchViewId);
        return searchView != null ? searchView.getText().toString() : null;
    }

    /**
     * Delegates to setItemVisible for every record whose groupId matches.
     */
    public void setGroupVisible(int groupId, boolean flag) {
        for (MenuItem menuItem : menuItems) {
            if (menuItem.groupId == groupId) {
                setItemVisible(menuItem.itemId, flag);
            }
        }
    }

    public void setItemVisible(int itemId, boolean flag) {
        View menuItem = findViewById(itemId);
        if (menuItem != null) {
            // Does nothing when the view is already in the requested state or is not found.
            // Otherwise only the first record with that id is updated.
            boolean visible = menuItem.getVisibility() == View.VISIBLE;
            if (flag != visible) {
                menuItem.setVisibility(flag ? View.VISIBLE : View.GONE);
                for (MenuItem item : menuItems) {
                    if (item.itemId == itemId) {
                        item.visible = flag;
                        break;
                    }
                }
            }
        }
    }

    /**
     * The listener casts the context to Activity, so the bar must have been created with an
     * Activity context.
     */
    public void setBackButton(final int icon, int desc) {
        setNavigationResource(icon, desc, new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
    }

    /**
     * Both resource ids are resolved right away, before any view is touched.
     */
    public void setNavigationResource(int icon, int desc, OnClickListener l) {
        Drawable navigationIcon = ColorUtils.getDrawable(getContext(), icon);
        String contentDescription = getResources().getString(desc);
        setNavigation(navigationIcon, contentDescription, l);
    }

    public void setNavigation(Drawable icon, String content, OnClickListener l) {

        // The first call creates the view and puts it at index 0. Later calls update it in place,
        // and it keeps the type chosen on that first call. An image view gets the new icon, while
        // a text view gets only the new text.
        View navigation = findViewById(navigationId);
        if (navigation == null) {
            navigation = createMenuView(icon, content, l);
            navigation.setId(navigationId);
            setNavigationView(navigation);
        } else {
            if (navigation instanceof ImageView) {
                ((ImageView) navigation).setImageDrawable(icon);
                navigation.setContentDescription(content);
            } else if (navigation instanceof TextView) {
                ((TextView) navigation).setText(content);
            }
            navigation.setOnClickListener(l);
        }
    }

    /**
     * Only direct children are tinted. The spacer is skipped, and TextView is tested first, so any
     * TextView subclass gets a text color.
     */
    public void setContentColor(int color) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view != null) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(color);
                } else if (view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(color);
                }
            }
        }
    }

    public void setSearchViewVisible(boolean flag) {
        View view = findViewById(searchViewId);
        if (view != null) {
            boolean visible = view.getVisibility() == View.VISIBLE;
            // Changes visibility only when the state differs, with GONE used for hidden.
            if (flag != visible) {
                view.setVisibility(flag ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setTitle(CharSequence content) {

        // The title view is created once, on the first call, and inserted before the spacer.
        TextView titleView = (TextView) findViewById(titleId);
        if (titleView == null) {
            titleView = new TextView(getContext());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeUtils.getThemeDimension(getContext(), DimenRes.titleTextSize));
            titleView.setTextColor(ThemeUtils.getThemeColor(getContext(), AttrRes.textColor));
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            titleView.setSingleLine();
            titleView.setMaxLines(1);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setGravity(Gravity.CENTER_VERTICAL);

            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            // Both the title and the spacer have width 0, so leftover width is split 24:1 between
            // them. For example, 250px left over gives the title 240px and the spacer 10px.
            lp.weight = 24;
            titleView.setLayoutParams(lp);
            titleView.setId(titleId);
            addBeforeSpacer(titleView);
        }
        // A null title hides the view but keeps it for later calls, while empty text leaves it
        // visible.
        if (content == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(content);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 菜单item
     */
    public static class MenuItem {
        public final int itemId;
        public final int groupId;
        public final Drawable icon;
        public final String title;
        public final boolean iconTinted;
        public final boolean checkable;
        /**
         * The only mutable field, updated by setItemVisible when a view's visibility changes.
         */
        public boolean visible;

        /**
         * Defaults to not tinted, not checkable and visible.
         */
        public MenuItem(int id, int groupId, Drawable icon, String title) {
            this(id, groupId, icon, title, false, false);
        }

        public MenuItem(int id, int groupId, Drawable icon, String title, boolean tinted,
                        boolean checkable) {
            this(id, groupId, icon, title, tinted, checkable, true);
        }

        public MenuItem(int id, int groupId, Drawable icon, String title, boolean tinted,
                        boolean checkable, boolean visible) {
            this.itemId = id;
            this.groupId = groupId;
            this.icon = icon;
            this.title = title;
            this.checkable = checkable;
            this.iconTinted = tinted;
            this.visible = visible;
        }

        /**
         * Gives the item a freshly generated id, group 0, and the icon and title resolved from
         * resources.
         */
        public static MenuItem fromResources(Context context, int icon, int title) {
            return new MenuItem(ViewUtil.generateViewId(), 0, ColorUtils.getDrawable(context, icon), context.getString(title));
        }
    }
}
