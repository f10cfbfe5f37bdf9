package app.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.builder.ViewAnchor;
import d.h.g.s.overscroll.StretchEdgeEffectFactory;
import app.ui.util.StringUtils;
import app.ui.util.ViewUtil;

import mark.viaa.gp.R;

/**
 * Toolbar fragment whose content is a full-size RecyclerView inside a FrameLayout that can also
 * hold the empty-list view.
 */
public class ListFragment extends ToolbarFragment {
    public RecyclerView recyclerView;

    public View emptyView;
    public boolean showingEmpty = false;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        RecyclerView view = new ViewAnchor<>(
                new RecyclerView(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        ).getView();
        recyclerView = view;
        // A view built again (onUserVisible) gets its own empty-list view.
        emptyView = null;
        showingEmpty = false;

        // Stretch edge effect, shown only when the content is long enough to scroll.
        view.setEdgeEffectFactory(new StretchEdgeEffectFactory());
        view.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        // The wrapping FrameLayout lets the empty-list view be added beside the list later.
        FrameLayout root = new FrameLayout(requireContext());
        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(view);

        return root;
    }

    public View createEmptyView() {
        return ViewUtil.createEmptyView(requireContext(), StringUtils.placeholder(), getString(R.string.ge));
    }

    /**
     * Builds the empty-list view lazily on first use and adds it to the list's parent.
     */
    public final View ensureEmptyView() {
        if (emptyView == null) {
            emptyView = createEmptyView();
            ViewGroup root = (ViewGroup) recyclerView.getParent();
            root.addView(emptyView);
        }
        return emptyView;
    }

    public void setShowingEmpty(boolean showingEmpty) {
        // Repeated calls with the same state are ignored, so onEmptyChanged fires only on real
        // changes.
        if (showingEmpty == this.showingEmpty) {
            return;
        }

        if (showingEmpty) {
            ensureEmptyView().setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.VISIBLE);
        }
        this.showingEmpty = showingEmpty;
        onEmptyChanged(showingEmpty);
    }

    public void onEmptyChanged(boolean visible) {
    }
}
