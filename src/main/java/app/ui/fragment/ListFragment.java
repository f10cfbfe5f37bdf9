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
 * hold a loading view.
 */
public class ListFragment extends ToolbarFragment {
    public RecyclerView recyclerView;

    public View loadingView;
    public boolean showingLoading = false;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        RecyclerView view = new ViewAnchor<>(
                new RecyclerView(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        ).getView();
        recyclerView = view;
        // A view built again (onUserVisible) gets its own loading view.
        loadingView = null;
        showingLoading = false;

        // Stretch edge effect, shown only when the content is long enough to scroll.
        view.setEdgeEffectFactory(new StretchEdgeEffectFactory());
        view.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        // The wrapping FrameLayout lets the loading view be added as a sibling of the list later.
        FrameLayout root = new FrameLayout(requireContext());
        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(view);

        return root;
    }

    public View createLoadingView() {
        return ViewUtil.createEmptyView(requireContext(), StringUtils.placeholder(), getString(R.string.ge));
    }

    /**
     * Builds the loading view lazily on first use and adds it to the list's parent.
     */
    public final View ensureLoadingView() {
        if (loadingView == null) {
            loadingView = createLoadingView();
            ViewGroup root = (ViewGroup) recyclerView.getParent();
            root.addView(loadingView);
        }
        return loadingView;
    }

    public void setShowingLoading(boolean showingLoading) {
        // Repeated calls with the same state are ignored, so onLoadingChanged fires only on real
        // changes.
        if (showingLoading == this.showingLoading) {
            return;
        }

        if (showingLoading) {
            ensureLoadingView().setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.VISIBLE);
        }
        this.showingLoading = showingLoading;
        onLoadingChanged(showingLoading);
    }

    public void onLoadingChanged(boolean visible) {
    }
}
