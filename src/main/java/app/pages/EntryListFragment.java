/*
 * Shows the scripts that match the current page's URL as a list inside a modal, with a title and
 * an icon button beside it. onCreate takes the PagerViewModel shared with the parent fragment,
 * onCreateView builds and positions every view in code, and onViewCreated wires the adapter, click
 * handlers and LiveData observers onto those views, so the three must run in that order. Tapping a
 * row makes it the current entry and moves the pager to page 1, the icon posts action 0, and
 * changes to the checked flag are mirrored into the matching row.
 */
package app.pages;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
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
import d.h.g.list.DialogBuilder.ActionItem;

import app.sections.ItemViewAdapter;
import app.sections.ItemViewHolder;
import app.sections.ViewProvider;
import d.h.g.s.overscroll.StretchEdgeEffectFactory;
import app.ui.fragment.ModalFragment;
import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;
import app.builder.ViewBuilderImpl;
import app.web.url.UrlUtils;

import mark.viaa.gp.R;

import java.util.ArrayList;
import java.util.List;

public class EntryListFragment extends ModalFragment {

    /**
     * Taken from the parent fragment in onCreate and stays null when there is no parent; the
     * handlers below all read it, so this fragment only works under a parent.
     */
    public PagerViewModel viewModel;

    public RecyclerView recyclerView;
    public ImageView checkIcon;
    public TextView titleView;
    public TextView emptyView;
    /**
     * Rows are the ScriptMeta objects delivered by viewModel.entries; its positions are the ones
     * indexOfEntry and setEntryChecked work with.
     */
    public ItemViewAdapter<ScriptMeta> adapter;

    private void styleTitle(TextView view) {
        view.setMaxLines(1);
        view.setLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        view.setTextColor(ThemeUtils.getThemeColor(requireContext(), R.attr.a4));
        // Placeholder text; onViewCreated replaces it with a host-specific title when the URL has
        // a host.
        view.setText(R.string.ob);
    }

    private void styleIcon(ImageView view) {
        view.setImageResource(R.drawable.b7);
        view.setColorFilter(ThemeUtils.getThemeColor(requireContext(), R.attr.a2));
        view.setContentDescription(getString(R.string.b4));
    }

    private void styleList(RecyclerView view) {
        view.setEdgeEffectFactory(new StretchEdgeEffectFactory());
        view.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(requireContext());
        view.setLayoutManager(layoutManager);
    }

    private void styleEmptyView(TextView view) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(ThemeUtils.getThemeColor(requireContext(), R.attr.a4));
        view.setText(R.string.ge);
        // Starts hidden; showEntries decides between this view and the list once entries arrive.
        view.setVisibility(View.GONE);
        view.setGravity(Gravity.CENTER);
    }

    private void onEntryClicked(View view, int position) {
        ScriptMeta entry = adapter.getItem(position);
        viewModel.selectEntry(entry);
        // The entry is published before the page switch, so currentEntryData already holds the
        // tapped entry when the pager moves to page 1.
        viewModel.setSelectedIndex(1);
    }

    private void onIconClicked(View v) {
        // Action id 0 with no text; WebPagerFragment handles it by opening the editor with the
        // current URL.
        viewModel.postAction(new ActionItem(0, null));
    }

    private void showEntries(List<ScriptMeta> data) {
        adapter.setItems(data);

        // The list and this message sit in the same slot below the title, and both are set on
        // every call, so exactly one of them is visible: an empty list shows the message, any
        // other shows the list.
        emptyView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void onCheckedChanged(Boolean checked) {
        // getCurrentEntryId gives 0 when no entry is selected; otherwise the row with that id is
        // updated in place.
        setEntryChecked(viewModel.getCurrentEntryId(), checked);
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

        (adapter = new ItemViewAdapter<ScriptMeta>(ViewProvider.textOnly(), new ArrayList<ScriptMeta>()) {
            @Override
            public void bindItem(ItemViewHolder holder, ScriptMeta item, int position) {
                // A textOnly row exposes its single TextView under ViewProvider.titleId.
                final TextView textView = (TextView) holder.findView(ViewProvider.titleId);
                textView.setText(item.getName());
                // Disabled entries are drawn at half opacity; setEntryChecked rebinds the row so
                // the fade follows a toggle.
                textView.setAlpha(item.isEnabled() ? 1f : 0.5f);
            }
        }).setOnItemClickListener(this::onEntryClicked);
        recyclerView.setAdapter(adapter);

        checkIcon.setOnClickListener(this::onIconClicked);

        String host = UrlUtils.getHostOrEmpty(viewModel.getUrl());

        // A URL with host h gives R.string.s1 formatted with h; an empty host falls back to
        // R.string.ob.
        titleView.setText(host.isEmpty()
                ? getString(R.string.ob) : getString(R.string.s1, host));

        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // get the latest value again when it is recreated.
        viewModel.entries.observe(getViewLifecycleOwner(), this::showEntries);
        viewModel.checkedData.observe(getViewLifecycleOwner(), this::onCheckedChanged);
    }

    /**
     * Linear scan that returns the first position whose id matches, or -1 when none does; for
     * example ids [5, 9, 9] searched for 9 give 1.
     */
    public final int indexOfEntry(int id) {
        final int len = adapter.getItemCount();
        for (int i = 0; i < len; i++) {
            if (adapter.getItem(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public final void setEntryChecked(int id, boolean enabled) {
        int index = indexOfEntry(id);
        ScriptMeta entry = adapter.getItem(index);
        if (entry == null) {
            return;
        }
        // The row's ScriptMeta is changed in place and only that position is rebound, which
        // reapplies the alpha chosen in bindItem.
        entry.setEnabled(enabled);
        adapter.notifyItemChanged(index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getParentFragment() != null) {
            // Keyed on the parent fragment, so this page and PageMenuFragment get the same
            // PagerViewModel instance the parent holds.
            viewModel = new ViewModelProvider(getParentFragment()).get(PagerViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view gets a generated id because the RelativeLayout rules below refer to views by
        // id.
        titleView = new ViewBuilderImpl<>(new TextView(requireContext()))
                .setId(ViewUtil.generateViewId())
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setPadding(16, 16, 16, 16, 1)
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

        emptyView = new ViewBuilderImpl<>(new TextView(requireContext()))
                .setId(ViewUtil.generateViewId())
                .setHeight(100, 1)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setCallback(this::styleEmptyView)
                .build();

        final RelativeLayout root = new ViewBuilderImpl<>(new RelativeLayout(requireContext()))
                .build();
        root.addView(titleView);
        root.addView(checkIcon);
        root.addView(recyclerView);
        root.addView(emptyView);

        // The builder's params are copied into RelativeLayout params so placement rules can be
        // added; only width and height carry over through this constructor.
        RelativeLayout.LayoutParams lp2 =
                new RelativeLayout.LayoutParams(checkIcon.getLayoutParams());
        // START and END rules exist from API 17 and follow right-to-left layouts; older versions
        // fall back to fixed right and left.
        if (Build.VERSION.SDK_INT >= 17) {
            lp2.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        // Aligning both top and bottom to the title stretches the icon to the title row's height.
        lp2.addRule(RelativeLayout.ALIGN_TOP, titleView.getId());
        lp2.addRule(RelativeLayout.ALIGN_BOTTOM, titleView.getId());

        checkIcon.setLayoutParams(lp2);

        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(titleView.getLayoutParams());
        if (Build.VERSION.SDK_INT >= 17) {
            // The title ends at the icon's start edge, so a long title is ellipsized instead of
            // running under the icon.
            lp.addRule(RelativeLayout.START_OF, checkIcon.getId());
        } else {
            lp.addRule(RelativeLayout.LEFT_OF, checkIcon.getId());
        }
        titleView.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(recyclerView.getLayoutParams());
        lp.addRule(RelativeLayout.BELOW, titleView.getId());
        recyclerView.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(emptyView.getLayoutParams());
        // The same BELOW rule as the list, so the empty message takes the list's place.
        lp.addRule(RelativeLayout.BELOW, titleView.getId());
        emptyView.setLayoutParams(lp);

        return root;
    }
}
