/*
 * Shows the actions for the entry chosen on page 0: a header with the entry's name and an icon
 * that returns to page 0, then three fixed action rows followed by one row per page URL known for
 * that entry. It reads the same parent-scoped PagerViewModel as EntryListFragment, and row taps
 * are posted as ActionItems for WebPagerFragment to handle. The whole list is rebuilt whenever the
 * current entry or the page map changes, while a change of the checked flag only relabels the
 * first row.
 */
package app.pages;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.ViewModelProvider;

import app.script.model.ScriptMeta;
import app.sections.ItemViewAdapter;
import app.sections.ItemViewHolder;
import app.sections.ViewProvider;
import d.h.g.s.overscroll.StretchEdgeEffectFactory;
import app.ui.fragment.ModalFragment;
import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;
import app.builder.ViewBuilderImpl;
import d.h.g.list.DialogBuilder.ActionItem;

import mark.viaa.gp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageMenuFragment extends ModalFragment {

    public PagerViewModel viewModel;
    /**
     * Row 0 is always the toggle action (id 2), both in the initial list and after refreshItems;
     * updateFirstItem relies on that position.
     */
    public ItemViewAdapter<ActionItem> adapter;
    public RecyclerView recyclerView;
    public TextView titleView;
    public ImageView checkIcon;

    private void styleTitle(TextView view) {
        view.setMaxLines(1);
        view.setLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        view.setTextColor(ThemeUtils.getThemeColor(requireContext(), R.attr.a4));
        view.setText(R.string.ob);
    }

    private void styleIcon(ImageView view) {
        view.setImageResource(R.drawable.b9);
        view.setContentDescription(getString(R.string.kz));
        view.setColorFilter(ThemeUtils.getThemeColor(requireContext(), R.attr.a2));
    }

    private void styleList(RecyclerView view) {
        view.setEdgeEffectFactory(new StretchEdgeEffectFactory());
        view.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(requireContext());
        view.setLayoutManager(layoutManager);
    }

    private void onIconClicked(View v) {
        // Moving the pager back is done through the shared ViewModel, which WebPagerFragment
        // observes.
        viewModel.setSelectedIndex(0);
    }

    private void onItemClicked(View view, int position) {
        // The tapped ActionItem is posted unchanged; its id decides the handling in
        // WebPagerFragment, with -1 marking a page URL row.
        viewModel.postAction(adapter.getItem(position));
    }

    private void onEntryChanged(ScriptMeta entry) {
        // The header switches to the entry's name, and the rows are rebuilt with the pages
        // currently known for that entry.
        titleView.setText(entry.getName());
        refreshItems(entry, viewModel.getCurrentPages());
    }

    private void onPagesChanged(Map<String, List<String>> data) {
        // The map argument is not read directly: getCurrentPages looks the list up in the latest
        // map by the current entry's script id.
        refreshItems(viewModel.getCurrentEntry(), viewModel.getCurrentPages());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ask the root view to lay itself out again.
        View view = getView();
        if (view != null) {
            view.requestLayout();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        checkIcon.setOnClickListener(this::onIconClicked);

        // Initial rows before any entry arrives; the toggle row starts with the R.string.gm label,
        // and refreshItems replaces the whole list once currentEntryData emits.
        final List<ActionItem> items = new ArrayList<>();

        items.add(new ActionItem(2, getString(R.string.gm)));
        items.add(new ActionItem(1, getString(R.string.y)));
        items.add(new ActionItem(3, getString(R.string.aw)));

        (adapter = new ItemViewAdapter<ActionItem>(ViewProvider.textOnly(), items) {
            @Override
            public void bindItem(ItemViewHolder holder, ActionItem item, int position) {
                holder.setText2(ViewProvider.titleId, item.getText());
            }
        }).setOnItemClickListener(this::onItemClicked);

        recyclerView.setAdapter(adapter);

        viewModel.currentEntryData.observe(getViewLifecycleOwner(), this::onEntryChanged);
        // The Boolean from checkedData is unboxed into updateFirstItem's boolean parameter.
        viewModel.checkedData.observe(getViewLifecycleOwner(), this::updateFirstItem);
        viewModel.getPageMapLive().observe(getViewLifecycleOwner(), this::onPagesChanged);
    }

    /**
     * Rows are rebuilt from scratch: toggle (2), 1 and 3, then one row with id -1 per page URL in
     * list order. For example an enabled entry with pages ["a", "b"] gives five rows: the gm
     * label, y, aw, "a" and "b"; a null entry counts as disabled and gets the fc label.
     */
    public final void refreshItems(ScriptMeta entry, List<String> pages) {
        List<ActionItem> items = new ArrayList<>();

        boolean enabled = entry != null && entry.isEnabled();
        items.add(new ActionItem(2, getString(enabled ? R.string.gm : R.string.fc)));
        items.add(new ActionItem(1, getString(R.string.y)));
        items.add(new ActionItem(3, getString(R.string.aw)));

        // A null or empty page list leaves just the three fixed rows.
        if (pages != null && !pages.isEmpty()) {
            for (String url : pages) {
                items.add(new ActionItem(-1, url));
            }
        }

        adapter.setItems(items);
    }

    /**
     * Changes the label of the existing first item in place and rebinds only position 0; the other
     * rows are untouched.
     */
    public final void updateFirstItem(boolean checked) {
        final ActionItem item = adapter.getItem(0);
        item.setText(getString(checked ? R.string.gm : R.string.fc));
        adapter.notifyItemChanged(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getParentFragment() != null) {
            // Keyed on the parent fragment, so this page shares the PagerViewModel instance with
            // EntryListFragment.
            viewModel = new ViewModelProvider(getParentFragment()).get(PagerViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        titleView = new ViewBuilderImpl<>(new TextView(requireContext()))
                .setId(ViewUtil.generateViewId())
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setPadding(6, 16, 6, 16, 1)
                .setCallback(this::styleTitle)
                .build();

        checkIcon = new ViewBuilderImpl<>(new ImageView(requireContext()))
                .setId(ViewUtil.generateViewId())
                .setWidth(48, 1)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackground(ColorUtils.getDrawable(requireContext(), R.drawable.r))
                .setPaddingAll(14, 1)
                .setCallback(this::styleIcon)
                .build();

        recyclerView = new ViewBuilderImpl<>(new RecyclerView(requireContext()))
                .setId(ViewUtil.generateViewId())
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setCallback(this::styleList)
                .build();

        final RelativeLayout root = new ViewBuilderImpl<>(new RelativeLayout(requireContext()))
                .build();
        root.addView(titleView);
        root.addView(recyclerView);
        root.addView(checkIcon);

        RelativeLayout.LayoutParams lp2 =
                new RelativeLayout.LayoutParams(checkIcon.getLayoutParams());
        // No horizontal rule is added, so the icon sits at the parent's start edge, with its top
        // and bottom following the title.
        lp2.addRule(RelativeLayout.ALIGN_TOP, titleView.getId());
        lp2.addRule(RelativeLayout.ALIGN_BOTTOM, titleView.getId());

        checkIcon.setLayoutParams(lp2);

        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(titleView.getLayoutParams());
        if (Build.VERSION.SDK_INT >= 17) {
            // The title starts after the icon (END_OF, or RIGHT_OF before API 17), the mirror of
            // EntryListFragment where the icon sits at the end.
            lp.addRule(RelativeLayout.END_OF, checkIcon.getId());
        } else {
            lp.addRule(RelativeLayout.RIGHT_OF, checkIcon.getId());
        }
        titleView.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(recyclerView.getLayoutParams());
        lp.addRule(RelativeLayout.BELOW, titleView.getId());
        recyclerView.setLayoutParams(lp);

        return root;
    }
}
