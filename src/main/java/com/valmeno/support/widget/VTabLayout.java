/*
 * Builds one TextView tab per title and keeps the selected index in step with the pager in both
 * directions. Every tab is restyled whenever the style or the selection changes, and onDraw paints
 * the underline under the child at the selected index.
 */
package com.valmeno.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import app.ui.util.ViewUtil;

/**
 * A strip of tab titles for a ViewPager2: a tap selects the page, and the page shown marks its
 * tab with an underline and full-strength text.
 */
public class VTabLayout extends LinearLayout {

    private final Paint indicatorPaint = new Paint();
    private int textColor = Color.BLACK;
    private float textSize;
    private boolean allCaps = true;
    private int selected;

    public VTabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw unless this flag is cleared, and the underline is drawn there.
        setWillNotDraw(false);
        indicatorPaint.setColor(Color.BLACK);
        textSize = new TextView(context).getTextSize();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        // A setter called before setupWithViewPager only stores its value; updateTabs applies it
        // once the tabs are built.
        updateTabs();
    }

    public void setTextSize(float px) {
        textSize = px;
        updateTabs();
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        updateTabs();
    }

    public void setupWithViewPager(final ViewPager2 pager, String[] titles) {
        // Replaces any earlier tabs. Tapping a tab scrolls the pager, and the callback below then
        // moves the selection.
        removeAllViews();
        int padding = ViewUtil.dpToPx(getContext(), 12);
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(v -> pager.setCurrentItem(index, true));
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Marks the pager's current page now, before the callback is registered.
        select(pager.getCurrentItem());
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        selected = position;
        updateTabs();
        invalidate();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setAllCaps(allCaps);
            // Unselected tabs keep the color's RGB but have its alpha byte replaced by 0x8A, so
            // they show dimmer than the selected tab.
            tab.setTextColor(i == selected ? textColor : (textColor & 0x00FFFFFF) | 0x8A000000);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null for an index outside the tabs, and then no underline is drawn.
        View tab = getChildAt(selected);
        if (tab != null) {
            // The underline is 2 dp tall along the bottom edge and spans from the tab's left edge
            // to its right edge.
            int height = ViewUtil.dpToPx(getContext(), 2);
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
