/*
 * Shows the tab list in a sheet: a RecyclerView backed by ListItemAdapter over items sits above a
 * toggle button, and the list is sized to fit within maxHeight. Row clicks, long-press menu
 * actions, icon taps, swipes and drags go out through SheetListener, which makes the decisions.
 * The fragment also implements TabListener and hands itself to the listener in onAttach and
 * onDetach, so model changes come back as calls that update the adapter and resize the list. The
 * adapter exists only from onViewCreated on, so TabListener callbacks that arrive earlier return
 * without effect.
 */
package app.translate.page;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tabs2.Tab;
import app.tabs2.TabListener;
import app.ui.util.ViewUtil;
import app.ui.util.DrawableUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ColorUtils;
import app.ui.util.ToastUtils;
import app.builder.ViewAnchor;
import app.icons.IconResolver;
import d.h.g.list.DialogBuilder;
import app.web.UrlChecker;

import java.util.ArrayList;
import java.util.List;

import mark.viaa.gp.R;

public class ExpandableListFragment extends SheetFragment implements TabListener {
    /**
     * Created in onViewCreated and null before that, which every TabListener callback checks.
     */
    public ListItemAdapter adapter;
    /**
     * The height animation in progress, if any; updateHeight cancels it before starting another,
     * so two animators never write the same layout params.
     */
    public ValueAnimator heightAnimator;
    public RecyclerView recyclerView;
    /**
     * Receives all user actions. It is set through setListener so that the attach and detach calls
     * run, and it is dropped in onDestroyView.
     */
    public SheetListener listener;
    /**
     * Built in createContentView. startDrag uses it to begin a drag from the adapter's touch
     * callback, because long-press dragging is turned off.
     */
    public ItemTouchHelper touchHelper;

    public interface SheetListener {
        void onAttach(TabListener tabListener);

        void onItemRemoved(int position);

        void onItemClick(int position);

        void onMenuAction(int position, int action);

        boolean canMove(int from, int to);

        void onExpand();

        void onDetach(TabListener tabListener);
    }

    /**
     * Upper bound for the whole content: list, button and padding. onAttach replaces it with the
     * max_height argument when one is given.
     */
    public int maxHeight = 500;
    /**
     * This same list reference is handed to the adapter in onViewCreated; setItems replaces it.
     */
    public List<Tab> items = new ArrayList<>();
    /**
     * -1 means no selection; setItems turns out-of-range values into -1.
     */
    public int selectedPosition = -1;

    /**
     * Caps the list so that list, toggle button and the top and bottom ac padding of the root
     * together stay within maxHeight, and the list is never taller than its rows need. Example:
     * maxHeight 500, button 48, padding 2×8 leaves 436. Five rows of 56 need 280, so the result is
     * 280; twelve rows need 672, so the result is 436 and the list scrolls. A negative remainder
     * is clamped to 0.
     */
    public final int computeMaxHeight() {
        int itemHeight = ThemeUtils.getThemeDimension(requireContext(), R.dimen.az);
        int buttonHeight = ThemeUtils.getThemeDimension(requireContext(), R.dimen.a);
        int padding = ThemeUtils.getThemeDimension(requireContext(), R.dimen.ac) * 2;

        return Math.min(Math.max(0, maxHeight - buttonHeight - padding), itemHeight * items.size());
    }

    private void setupToggleButton(ImageView button) {
        button.setContentDescription(requireContext().getString(R.string.a9));
        Drawable icon = IconResolver.resolveIcon(requireContext(), R.drawable.b7, getString(R.string.q4));
        button.setImageDrawable(DrawableUtils.tint(icon, ThemeUtils.getThemeColor(requireContext(), R.attr.a2)));
        // The button only calls listener.onExpand; what expanding does is left to the listener.
        button.setOnClickListener(v -> onHeaderClick(v));
    }

    private void onHeaderClick(View v) {
        if (listener != null) {
            listener.onExpand();
        }
    }

    private void applyAnimatedHeight(ViewGroup.LayoutParams params, ValueAnimator animator) {
        params.height = (Integer) animator.getAnimatedValue();
        recyclerView.setLayoutParams(params);
    }

    private void onItemSelected(View v, int position) {
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    private boolean onItemLongClick(View v, int position) {
        showItemMenu(v, items.get(position), position);
        return true;
    }

    private void onItemDismissed(int position) {
        if (listener != null) {
            listener.onItemRemoved(position);
        }
    }

    /**
     * With a single tab there is no menu: a long press only copies the URL, unless it is the home
     * page. Otherwise actions 4 and 1 are always offered, 3 and 2 only for rows that are neither
     * first nor last, and 5 (copy URL) unless the URL is the home page. Example: with four tabs, a
     * long press on position 0 offers 4, 1 and possibly 5.
     */
    public final void showItemMenu(View anchor, Tab tab, final int position) {
        final int count = adapter.getItemCount();
        final String url = tab.getUrl();

        if (count == 1) {
            if (!UrlChecker.isHomePage(requireContext(), url)) {
                ToastUtils.copyText(requireContext(), url, R.string.sa);
            }
            return;
        }

        final List<DialogBuilder.ActionItem> actions = new ArrayList<>();
        actions.add(new DialogBuilder.ActionItem(4, getString(R.string.k)));
        actions.add(new DialogBuilder.ActionItem(1, getString(R.string.l)));

        if (position != 0 && position != count - 1) {
            actions.add(new DialogBuilder.ActionItem(3, getString(R.string.n)));
            actions.add(new DialogBuilder.ActionItem(2, getString(R.string.m)));
        }

        if (!UrlChecker.isHomePage(requireContext(), url)) {
            actions.add(new DialogBuilder.ActionItem(5, getString(R.string.o)));
        }

        DialogBuilder.with(requireContext())
            .setItems(actions, (parent, itemView, itemPosition, id) -> onMenuItemSelected(url, position, parent, itemView, itemPosition, id))
            .showAt(anchor);
    }

    private void startDrag(RecyclerView.ViewHolder holder) {
        // Fewer than two rows leave nothing to reorder, so no drag starts.
        if (items.size() < 2) {
            return;
        }
        touchHelper.startDrag(holder);
    }

    private void scrollToSelected() {
        recyclerView.scrollToPosition(selectedPosition);
    }

    /**
     * Ids 1 to 4 go to the listener unchanged, together with the row position. Id 5 is handled
     * here by copying url, and any other id is ignored.
     */
    private void onMenuItemSelected(String url, int position, AdapterView<?> parent, View view, int itemPosition, long id) {
        switch ((int) id) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (listener != null) {
                    listener.onMenuAction(position, (int) id);
                }
                break;
            case 5:
                ToastUtils.copyText(requireContext(), url, R.string.sa);
                break;
        }
    }

    @Override
    public void onTabMoved(int from, int to, int selected) {
        // Only the selection index is recorded; the row move itself was already shown by
        // notifyItemMoved in onMove.
        selectedPosition = selected;
    }

    @Override
    public void onTabRemoved(int position) {
        if (adapter == null) {
            return;
        }
        adapter.notifyItemRemoved(position);
        // computeMaxHeight depends on items.size(), so the list shrinks after a removal.
        refreshHeight();
    }

    @Override
    public void onTabSelected(Tab tab, int position) {
        // A negative position means no selected row and is ignored.
        if (adapter == null || position < 0) {
            return;
        }
        adapter.notifyItemChanged(position);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The initial height uses computeMaxHeight with items as they are at this moment; later
        // changes go through updateHeight.
        ViewAnchor<RecyclerView> listBuilder =
                new ViewAnchor<>(new RecyclerView(requireContext()),
                                 new FrameLayout.LayoutParams(-1, computeMaxHeight()));
        recyclerView = listBuilder.setId(R.id.dc).getView();

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        // When the sheet's gravity includes BOTTOM, the list fills from the end, so rows sit next
        // to the bottom edge.
        layoutManager.setStackFromEnd((gravity & Gravity.BOTTOM) == Gravity.BOTTOM);
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setMoveDuration(100);
        animator.setAddDuration(100);
        animator.setChangeDuration(100);
        recyclerView.setItemAnimator(animator);

        // Drag up and down, swipe to either side
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(3, 48) {
                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder holder, int state) {
                    super.onSelectedChanged(holder, state);
                    // State 2 is ItemTouchHelper's drag state, and the dragged row gets a solid
                    // highlight colour. getContext() is checked because callbacks can arrive after
                    // the fragment is detached.
                    if (state == 2 && holder != null &&
                        ExpandableListFragment.this.getContext() != null) {
                        int color = ColorUtils.getColor(ExpandableListFragment.this.requireContext(), R.color.q);
                        holder.itemView.setBackgroundColor(color);
                    }
                }

                @Override
                public boolean isLongPressDragEnabled() {
                    // A drag starts only from a touch on a row's favicon through startDrag,
                    // because a long press opens the menu instead.
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                    // This only reports the removal and does not notify the adapter itself;
                    // notifyItemRemoved happens in onTabRemoved.
                    int position = holder.getAdapterPosition();
                    if (listener != null) {
                        listener.onItemRemoved(position);
                    }
                }

                @Override
                public void clearView(RecyclerView view, RecyclerView.ViewHolder holder) {
                    // Puts back the normal row background (the same drawable the toggle button
                    // uses), replacing the highlight set in onSelectedChanged.
                    super.clearView(view, holder);
                    if (ExpandableListFragment.this.getContext() != null) {
                        Drawable background =
                                ColorUtils.getDrawable(ExpandableListFragment.this.requireContext(), R.drawable.s);
                        ViewUtil.setBackgroundCompat(holder.itemView, background);
                    }
                }

                @Override
                public boolean onMove(RecyclerView view, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
                    int from = holder.getAdapterPosition();
                    int to = target.getAdapterPosition();

                    // The listener decides whether the move is allowed. Without a listener every
                    // move is refused, and a refused move leaves the rows where they are.
                    if (listener != null && listener.canMove(from, to)) {
                        adapter.notifyItemMoved(from, to);
                        return true;
                    }

                    return false;
                }
            });
        touchHelper.attachToRecyclerView(recyclerView);

        int buttonPadding = ThemeUtils.getThemeDimension(requireContext(), R.dimen.ab);
        Drawable buttonBackground = ColorUtils.getDrawable(requireContext(), R.drawable.s);
        // Its height uses the same dimen a that computeMaxHeight subtracts as buttonHeight.
        ImageView toggleButton = new ViewAnchor<>(new ImageView(requireContext()),
                                         new FrameLayout.LayoutParams(-1, ThemeUtils.getThemeDimension(requireContext(),
                                                                                       R.dimen.a)))
                                     .setPadding(buttonPadding)
                                     .setBackground(buttonBackground)
                                     .setId(R.id.a_)
                                     .apply(this::setupToggleButton)
                                     .getView();

        int verticalPadding = ThemeUtils.getThemeDimension(requireContext(), R.dimen.ac);
        // The vertical ac padding on both sides is the padding term that computeMaxHeight doubles.
        LinearLayout root = new ViewAnchor<>(new LinearLayout(requireContext()),
                                            new FrameLayout.LayoutParams(-1, -2))
                               .setPaddingVertical(verticalPadding)
                               .apply(layout -> layout.setOrientation(LinearLayout.VERTICAL))
                               .getView();
        root.addView(recyclerView);
        root.addView(toggleButton);

        return root;
    }

    @Override
    public void onDestroyView() {
        // Tells the listener to let go of this TabListener and then drops it, so a recreated view
        // needs setListener again.
        if (listener != null) {
            listener.onDetach(this);
            listener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter wraps the current items, and its four callbacks route row clicks, long
        // presses, icon taps and touch-downs back into this fragment.
        adapter = new ListItemAdapter(items);
        adapter.setOnItemClickListener((v, position) -> onItemSelected(v, position));
        adapter.setOnItemLongClickListener((v,  position) -> onItemLongClick(v, position));
        adapter.setIconClickListener(position -> onItemDismissed(position));
        adapter.setDragStartListener(holder -> startDrag(holder));
        recyclerView.setAdapter(adapter);

        // Scrolls only when the stored selection lies inside the list.
        if (selectedPosition >= 0 && selectedPosition < items.size()) {
            recyclerView.scrollToPosition(selectedPosition);
        }
    }

    @Override
    public void onTabUpdated(Tab tab, int position) {
        if (adapter == null) {
            return;
        }
        // Signals an insertion at position, then grows the height for the extra row.
        adapter.notifyItemInserted(position);
        refreshHeight();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        // maxHeight is overridden only when arguments exist and are non-empty; a missing key keeps
        // the current value.
        if (args != null && !args.isEmpty()) {
            maxHeight = args.getInt("max_height", maxHeight);
        }
    }

    @Override
    public void onTabsChanged(int first, int second) {
        // NOOP
    }

    /**
     * Always animates; updateHeight(false) is the instant path.
     */
    public final void refreshHeight() {
        updateHeight(true);
    }

    public final void updateHeight(boolean animate) {
        ViewGroup list = recyclerView;
        if (list == null) {
            return;
        }

        ViewGroup.LayoutParams params = list.getLayoutParams();
        int targetHeight = computeMaxHeight();

        if (heightAnimator != null && heightAnimator.isRunning()) {
            heightAnimator.cancel();
            heightAnimator = null;
        }

        // Jumps straight to the target size when animation isn't wanted or isAdded() is false.
        if (!animate || !isAdded()) {
            params.height = targetHeight;
            recyclerView.setLayoutParams(params);
            return;
        }

        // The start value appears twice and ValueAnimator spaces keyframes evenly, so the height
        // holds for the first half of the 350 ms before moving to the target. Each frame writes
        // into the same params object and applies it again.
        heightAnimator = ValueAnimator.ofInt(params.height, params.height, targetHeight);
        heightAnimator.setInterpolator(PathInterpolatorCompat.create(0.2f, 0.2f, 0.8f, 0.8f));
        heightAnimator.setDuration(350);
        heightAnimator.addUpdateListener(animation -> applyAnimatedHeight(params, animation));
        heightAnimator.start();
    }

    /**
     * Detaches the old listener before attaching the new one; passing null only detaches.
     */
    public void setListener(SheetListener sheetListener) {
        if (listener != null) {
            listener.onDetach(this);
        }
        if (sheetListener != null) {
            sheetListener.onAttach(this);
        }
        listener = sheetListener;
    }

    public void setItems(List<Tab> tabs, int selected) {
        items = tabs;
        // Example: selected 5 with three tabs is stored as -1.
        selectedPosition = (selected < 0 || selected >= tabs.size()) ? -1 : selected;

        if (adapter != null) {
            adapter.setItems(tabs);
        }

        if (recyclerView != null) {
            // Posted so the scroll runs after the RecyclerView has taken in the new items.
            recyclerView.post(this::scrollToSelected);
        }
    }
}
