/*
 * Base fragment that builds a vertical layout with an optional title bar on top and subclass
 * content below, then wraps it with swipe-back support. Subclasses supply the content and may turn
 * off the title bar or padding, or configure the bar.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valmeno.support.widget.TitleBar;

import app.builder.ViewAnchor;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;

import mark.viaa.gp.R;

public abstract class ToolbarFragment extends ModalFragment {

    public LinearLayout rootLayout;

    /**
     * Passed to the swipe-back wrapper when the view is built.
     */
    public boolean isPaddingEnabled() {
        return true;
    }

    public boolean hasTitleBar() {
        return true;
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    public void onConfigureTitleBar(TitleBar titleBar) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilt on every onCreateView, so the field points at the newest view after the fragment
        // is reattached.
        rootLayout = new ViewAnchor<>(
                new LinearLayout(requireContext()),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .apply(new ViewAnchor.ViewConsumer<LinearLayout>() {
                    @Override
                    public void accept(LinearLayout view) {
                        view.setOrientation(LinearLayout.VERTICAL);
                    }
                }).getView();

        if (hasTitleBar()) {
            // The bar's height comes from a theme dimension, and the configure hook runs before
            // the bar is added.
            TitleBar titleBar = new ViewAnchor<>(
                    new TitleBar(requireContext()),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ThemeUtils.getThemeDimension(requireContext(), R.dimen.b0)))
                    .apply(new ViewAnchor.ViewConsumer<TitleBar>() {
                        @Override
                        public void accept(TitleBar bar) {
                            onConfigureTitleBar(bar);
                        }
                    }).getView();
            rootLayout.addView(titleBar);
        }

        // Content is added after the bar so it sits below it in the vertical layout.
        View contentView = createContentView(inflater, container);
        rootLayout.addView(contentView);

        return ViewUtil.wrapWithSwipeBack(this, rootLayout, isPaddingEnabled());
    }
}
