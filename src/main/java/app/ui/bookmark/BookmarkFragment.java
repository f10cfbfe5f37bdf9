/*
 * Builds and runs a bookmark edit screen with a title field, a URL field, a folder picker row with
 * an expand arrow, and a hidden folder list, all laid out in code in a RelativeLayout. The
 * fragment obtains a BookmarkViewModel in onCreate; onViewCreated then wires listeners and the
 * folder adapter, subscribes to the view model's LiveData, and asks it to load the bookmark and
 * the folder names. Those results come back through observers that fill the fields, the picker
 * text and the adapter. Saving starts from a title-bar item, checks the fields, and hands title
 * and URL to the view model. Its reply is published to the parent as the "bookmarkUIResult"
 * fragment result before the screen goes back.
 */
package app.ui.bookmark;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.valmeno.support.widget.FlowLayoutManager;
import com.valmeno.support.widget.ImageTextView;
import com.valmeno.support.widget.TitleBar;

import app.web.url.UrlUtils;

import cache.BundleBuilder;
import cache.ClickListener;

import d.h.g.list.AppEditText;
import d.h.g.list.DialogBuilder;

import app.builder.ViewAnchor;

import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ToastUtils;
import app.ui.util.ViewUtil;

import app.widget.SpacingDecoration;

import app.di.AppAccessors;

import app.model.HistoryItem;

import app.ui.fragment.ToolbarFragment;

import app.ui.style.EditTextStyle;
import app.ui.style.ImageStyle;
import app.ui.style.TextStyle;
import app.ui.style.ThemeResolver;

import app.util.AppUtils;
import app.util.TitleBarUtils;

import java.util.ArrayList;
import java.util.List;

import mark.viaa.gp.R;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;

public class BookmarkFragment extends ToolbarFragment {

    public ImageView expandArrow;
    public EditText titleInput;
    public EditText urlInput;
    public TextView selectedView;
    public RecyclerView suggestionList;
    public TitleBar titleBar;
    public BookmarkViewModel viewModel;
    public FolderAdapter suggestionAdapter;

    public static Bundle createArguments(int id) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        return args;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews();
        observeViewModel();
        loadArguments();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        int paddingH = ViewUtil.dpToPx(requireContext(), 16);
        int paddingV = ViewUtil.dpToPx(requireContext(), 12);
        int iconWidth = ViewUtil.dpToPx(requireContext(), 20);
        int marginSpacing = ViewUtil.dpToPx(requireContext(), 16);
        int rowPadding = ViewUtil.dpToPx(requireContext(), 10);
        int gap = ViewUtil.dpToPx(requireContext(), 12);

        int titleId = ViewUtil.generateViewId();
        int urlId = ViewUtil.generateViewId();
        int menuId = ViewUtil.generateViewId();
        int pickerId = ViewUtil.generateViewId();

        // Rows are chained by the ids generated above, so each later view can refer to views added
        // after it; the ids must be set on the views before addView for the relative rules to
        // resolve.
        RelativeLayout layout = new ViewAnchor<>(
                new RelativeLayout(requireContext()),
                new RelativeLayout.LayoutParams(-1, -1)
        ).setPaddingHorizontal(paddingH)
                .setPaddingTop(paddingV)
                .getView();
        ImageView titleIcon = new ViewAnchor<>(
                new ImageView(requireContext()),
                new RelativeLayout.LayoutParams(iconWidth, -2)
        ).setId(ViewUtil.generateViewId())
                .setRightMargin(marginSpacing)
                .alignTo(144, titleId)
                .apply(view -> {
                    ImageStyle.applyDefaultTint(view);
                    ImageStyle.setIconFromResource(view, R.drawable.bb, R.string.q7);
                }).getView();

        titleInput = new ViewAnchor<>(
                new AppEditText(requireContext()),
                new RelativeLayout.LayoutParams(-1, -2)
        ).setId(titleId)
                .setPaddingVertical(rowPadding)
                .setBottomMargin(gap)
                .setBackgroundResource(R.drawable.a1)
                .alignTo(2, titleIcon.getId())
                .apply(this::styleTitleInput).getView();

        urlInput = new ViewAnchor<>(
                new AppEditText(requireContext()),
                new RelativeLayout.LayoutParams(-1, -2)
        ).setId(urlId)
                .setPaddingVertical(rowPadding)
                .setBottomMargin(gap)
                .setBackgroundResource(R.drawable.a1)
                .alignTo(41, titleId)
                .apply(this::styleUrlInput)
                .getView();

        int pickerIconWidth = ViewUtil.dpToPx(requireContext(), 20);
        ImageView pickerIcon = new ViewAnchor<>(
                new ImageView(requireContext()),
                new RelativeLayout.LayoutParams(pickerIconWidth, -2)
        ).alignTo(144, pickerId)
                .apply(this::styleIconView)
                .getView();

        selectedView = new ViewAnchor<>(
                new TextView(requireContext()),
                new RelativeLayout.LayoutParams(-1, -2)
        ).setId(pickerId)
                .setPaddingVertical(rowPadding)
                .setBottomMargin(gap)
                .setBackgroundResource(R.drawable.a1)
                .alignTo(1, titleId)
                .alignTo(4, menuId)
                .alignTo(32, urlInput.getId())
                .apply(this::styleSelectedView)
                .getView();

        expandArrow = new ViewAnchor<>(
                new ImageView(requireContext()),
                new RelativeLayout.LayoutParams(ViewUtil.dpToPx(requireContext(), 42), -2)
        ).setId(menuId)
                .setPadding(ViewUtil.dpToPx(requireContext(), 10))
                .alignTo(144, pickerId)
                .setBackgroundResource(R.drawable.r)
                .alignInParent(8)
                .apply(this::styleExpandIcon)
                .getView();

        // Starts GONE and fully transparent: toggleSuggestions treats GONE as collapsed, and alpha
        // 0 makes the first expand fade in from nothing.
        suggestionList = new ViewAnchor<>(
                new RecyclerView(requireContext()),
                new RelativeLayout.LayoutParams(-1, -2)
        ).alignTo(9, titleId)
                .alignTo(32, pickerId)
                .apply(view -> {
                    view.setVisibility(View.GONE);
                    view.setAlpha(0f);
                }).getView();
        // Add order sets the drawing order, so the suggestion list, added last, is drawn over the
        // rows it overlaps.
        layout.addView(titleIcon);
        layout.addView(titleInput);
        layout.addView(urlInput);
        layout.addView(pickerIcon);
        layout.addView(selectedView);
        layout.addView(expandArrow);
        layout.addView(suggestionList);
        return layout;
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        TitleBarUtils.setTitleRes(titleBar, R.string.rm);

        // A fresh id for the save item; the click goes through the static triggerSave with this
        // fragment as the instance.
        int id = ViewUtil.generateViewId();
        titleBar.addMenuItem(new TitleBar.MenuItem(id, 0, null, getString(R.string.fj)), new ClickListener() {
            @Override
            public void onClicked(View v) {
                triggerSave(BookmarkFragment.this);
            }
        });
        // Kept so showBookmark can replace the title when a new bookmark is being created.
        this.titleBar = titleBar;
    }

    /**
     * Bound to the view lifecycle, so the observers drop when the view is destroyed and are added
     * again with a new view. Must run after setupViews, since showFolder and showFolders use
     * suggestionAdapter.
     */
    public final void observeViewModel() {
        viewModel.getFolderName().observe(getViewLifecycleOwner(), this::showFolder);
        viewModel.getBookmarkData().observe(getViewLifecycleOwner(), this::showBookmark);
        viewModel.getFolders().observe(getViewLifecycleOwner(), this::showFolders);
        viewModel.getSaveResult().observe(getViewLifecycleOwner(), this::onSaveResult);
    }

    /**
     * Missing arguments give id -1, which the view model treats as a new bookmark because it only
     * looks up ids above zero. Folders are loaded after the bookmark request is started; both
     * finish on the main thread through the observers.
     */
    public final void loadArguments() {
        int id = getArguments() != null ? getArguments().getInt("id", -1) : -1;
        String name = getArguments() != null ? getArguments().getString("title", "") : "";
        String url = getArguments() != null ? getArguments().getString("url", "https://") : "https://";
        viewModel.loadBookmark(id, name, url);
        viewModel.loadFolders();
    }

    /**
     * Dereferences selectedView, expandArrow and suggestionList, so createContentView must already
     * have assigned them.
     */
    public final void setupViews() {
        Context context = requireContext();

        selectedView.setOnClickListener(this::onSelectedViewClick);
        expandArrow.setOnClickListener(this::onExpandArrowClick);

        DefaultItemAnimator rawItemAnimator = new DefaultItemAnimator();
        suggestionList.setItemAnimator(rawItemAnimator);
        FlowLayoutManager manager = new FlowLayoutManager();

        suggestionList.setLayoutManager(manager);
        suggestionList.addItemDecoration(new SpacingDecoration(ViewUtil.dpToPx(context, 2)));

        // Starts with an empty list, showing only the add row, until showFolders replaces it with
        // the loaded names.
        suggestionAdapter = new FolderAdapter(new ArrayList<>());
        suggestionAdapter.setAddClickListener(this::showFolderDialog);
        suggestionAdapter.setItemClickListener(this::onSuggestionPicked);
        suggestionList.setAdapter(suggestionAdapter);
    }

    /**
     * Setting the name in the view model reaches showFolder through the observer, which updates
     * the picker text and the adapter selection; the list then collapses.
     */
    private void onSuggestionPicked(View v, int position, String name) {
        this.viewModel.setFolderName(name);
        toggleSuggestions();
    }

    private void onSelectedViewClick(View v) {
        toggleSuggestions();
    }

    private void onExpandArrowClick(View v) {
        toggleSuggestions();
    }

    /**
     * The hint keeps the raw name while the text shows the R.string.n8 label for the empty name,
     * matching how adapter rows show the no-folder entry.
     */
    private void showFolder(String s) {
        selectedView.setHint(s);
        selectedView.setText(s.isEmpty() ? getString(R.string.n8) : s);

        suggestionAdapter.setSelectedFolder(s);
    }

    /**
     * isCreated is true when no stored record with a URL was found, so the title switches to the
     * new-bookmark string.
     */
    private void showBookmark(HistoryItem mark) {
        if (viewModel.isCreated()) {
            this.titleBar.setTitle(getString(R.string.b));
        }
        titleInput.setText(mark.getTitle());
        urlInput.setText(mark.getUrl());
    }

    /**
     * Selection is re-applied because setItems swaps the whole list, and the stored selection
     * index refers to the old one.
     */
    private void showFolders(List list) {
        suggestionAdapter.setItems(list);
        suggestionAdapter.setSelectedFolder(viewModel.getFolderName().getValue());
    }

    /**
     * A null id leaves the result bundle without an "id" key. The toast only appears for a newly
     * created bookmark, and the screen goes back in both cases.
     */
    private void onSaveResult(Integer id) {
        if (viewModel.isCreated()) {
            ToastUtils.showToast(requireContext(), R.string.k0);
        }

        Bundle bundle = BundleBuilder.create().build();
        if (id != null) {
            bundle.putInt("id", id);
        }
        getParentFragmentManager().setFragmentResult("bookmarkUIResult", bundle);
        getActivity().onBackPressed();
    }

    private void showFolderDialog(View v) {
        DialogBuilder
                .with(requireContext())
                .setTitle(R.string.a8)
                .addEditText("", R.string.i8, 1)
                .setPositiveButton(android.R.string.ok, this::onFolderConfirmed)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Nothing changes when hasEmpty flags the inputs. Otherwise the name is put into the adapter's
     * in-memory list and set as the current folder; it is written to storage only when the
     * bookmark is saved.
     */
    private void onFolderConfirmed(View v, DialogBuilder.ActionDialogCallback cb) {
        if (ThemeUtils.hasEmpty(cb.inputs, 1)) {
            return;
        }
        String name = cb.inputs[0];
        this.suggestionAdapter.addRecent(name);
        this.viewModel.setFolderName(name);
    }

    private void styleSelectedView(TextView tv) {
        tv.setHint(R.string.i8);
        TextStyle.setSingleLine(tv);
        TextStyle.applyTextColor(tv);
        TextStyle.setTextSizePx(tv, ThemeResolver.getLargeIconSize(requireContext()));
    }

    /**
     * IME_ACTION_NEXT moves focus on to the URL field, and suggestions are turned off for the
     * title text.
     */
    private void styleTitleInput(AppEditText editText) {
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setHint(R.string.ia);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        EditTextStyle.applyHintColor(editText);
        TextStyle.setSingleLine(editText);
        TextStyle.setTextSizePx(editText, ThemeResolver.getLargeIconSize(requireContext()));
    }

    /**
     * IME_ACTION_DONE marks the URL as the last field; the type is set to the URI variation value
     * alone.
     */
    private void styleUrlInput(AppEditText editText) {
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        editText.setHint(R.string.ib);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        EditTextStyle.applyHintColor(editText);
        TextStyle.setSingleLine(editText);
        TextStyle.setTextSizePx(editText, ThemeResolver.getLargeIconSize(requireContext()));
    }

    private void styleIconView(ImageView iconView) {
        ImageStyle.setTintColor(iconView, ThemeResolver.getSecondaryColor(requireContext()));
        iconView.setImageResource(R.drawable.bv);
    }

    private void styleExpandIcon(ImageView iconView) {
        ImageStyle.setTintColor(iconView, ThemeResolver.getSecondaryColor(requireContext()));
        ImageStyle.setIconFromResource(iconView, R.drawable.af, R.string.qp);
    }

    private void hideSuggestions() {
        this.suggestionList.setVisibility(View.GONE);
    }

    /**
     * GONE is the only state read as collapsed, so during the 40 ms fade-out the list is still
     * VISIBLE and another tap collapses again instead of expanding. Expanding turns the arrow 180
     * degrees relative to where it is; collapsing turns it back to the absolute angle 0.
     */
    public final void toggleSuggestions() {
        boolean expand = suggestionList.getVisibility() == View.GONE;
        Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
        if (expand) {
            expandArrow.animate()
                    .rotationBy(180f)
                    .setDuration(140L)
                    .setInterpolator(accelerateDecelerateInterpolator)
                    .start();
            // Must become VISIBLE before the fade-in starts, or the alpha change would not be
            // seen.
            suggestionList.setVisibility(View.VISIBLE);
            suggestionList.animate()
                    .alpha(1f)
                    .setDuration(40)
                    .setInterpolator(accelerateDecelerateInterpolator)
                    .start();
        } else {
            expandArrow.animate()
                    .rotation(0f)
                    .setDuration(140L)
                    .setInterpolator(accelerateDecelerateInterpolator)
                    .start();
            // The list stays VISIBLE until the fade ends; hideSuggestions then sets GONE so it
            // stops taking space and taps.
            ViewCompat.animate(suggestionList).alpha(0f)
                    .setDuration(40)
                    .withEndAction(this::hideSuggestions)
                    .setInterpolator(accelerateDecelerateInterpolator)
                    .start();
        }
    }

    /**
     * The URL is normalized first, with the configured search URL as the fallback, and the empty
     * check runs on that result. A blank title is checked before the URL, so only one field shakes
     * at a time, and nothing is sent to the view model until both pass.
     */
    public final void saveBookmark() {
        String title = this.titleInput.getText().toString();
        String url = this.urlInput.getText().toString();
        String defaultScheme = AppAccessors.getAppSettingsAccess().getSearchUrl();
        url = UrlUtils.normalizeUrlWithFallback(url, defaultScheme);

        if (TextUtils.isEmpty(title)) {
            ViewUtil.shake(this.titleInput);
            return;
        }

        if (TextUtils.isEmpty(url)) {
            ViewUtil.shake(this.urlInput);
            return;
        }
        this.viewModel.saveBookmark(title, url);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding closes the keyboard; showing the fragment again does not open it.
        if (hidden) {
            AppUtils.hideKeyboard(getView());
        }
    }

    @Override
    public void onPause() {
        // Closes the keyboard before the base pause work runs.
        AppUtils.hideKeyboard(getView());
        super.onPause();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment, so the same view model and its LiveData survive a configuration
        // change; it must exist before onViewCreated subscribes to it.
        viewModel = new ViewModelProvider(this).get(BookmarkViewModel.class);
    }

    public static void triggerSave(BookmarkFragment instance) {
        instance.saveBookmark();
    }

    /**
     * Adapter position 0 is an add-folder row and position p shows items.get(p - 1). filterText
     * holds the selected name and decides which row is drawn as selected.
     */
    public static class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
        /**
         * Created once and given to every row's root view; FolderViewHolder finds its label by
         * this id, which matches the root ImageTextView itself.
         */
        public static final int viewId = ViewUtil.generateViewId();
        public String filterText = "";
        /**
         * Only used to decide whether setSelectedFolder refreshes the rows.
         */
        public int selectedIndex = 0;
        public List<String> items;
        public ItemClickListener itemClickListener;
        public AddClickListener addClickListener;

        public FolderAdapter(List<String> items) {
            this.items = items;
        }

        public static int getViewId() {
            return viewId;
        }

        private void notifyAddClick(View v) {
            AddClickListener l = this.addClickListener;
            if (l != null) {
                l.onClick(v);
            }
        }

        private void notifyItemClick(int position, String name, View view) {
            ItemClickListener l = this.itemClickListener;
            if (l != null) {
                l.onItemClick(view, position, name);
            }
        }

        @NonNull
        @Override
        public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageTextView imageTextView = new ViewAnchor<>(
                    new ImageTextView(parent.getContext()),
                    new ViewGroup.MarginLayoutParams(-2, -2)
            ).setId(viewId)
                    .setPaddingHorizontal(ViewUtil.dpToPx(parent.getContext(), 12))
                    .setPaddingVertical(ViewUtil.dpToPx(parent.getContext(), 8))
                    .setBackgroundResource(R.drawable.d)
                    .apply(view -> {
                        view.setTextColor(ThemeUtils.getThemeColor(view.getContext(), R.attr.a4));
                        view.setGravity(Gravity.CENTER_VERTICAL);
                        view.setMaxLines(1);
                        view.setLines(1);
                        view.setEllipsize(TextUtils.TruncateAt.END);
                        view.setDrawableTint(ThemeUtils.getThemeColor(view.getContext(), R.attr.a2));
                        view.setCompoundDrawablePadding(ViewUtil.dpToPx(view.getContext(), 32));
                        view.setDrawableSize(ViewUtil.dpToPx(view.getContext(), 12), ViewUtil.dpToPx(view.getContext(), 12));
                        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    }).getView();
            return new FolderViewHolder(imageTextView);
        }

        @Override
        public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
            TextView view = holder.getLabel();
            // Type 1 rows map to list index position - 1, so position 1 shows items.get(0).
            if (this.getItemViewType(position) == 1) {
                String item = this.items.get(position - 1);
                view.setHint(item);
                view.setText(item.isEmpty() ? view.getResources().getString(R.string.n8) : item);
                view.setSelected(this.filterText.equals(item));
                // The click captures the position and name bound here, and a rebind replaces the
                // listener.
                holder.itemView.setOnClickListener(v -> this.notifyItemClick(position, item, v));
            } else if (this.getItemViewType(position) == 0) {
                view.setText(R.string.a8);
                // The add row gets a tinted start drawable beside its label.
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(view, ColorUtils.getTintedDrawable(view.getContext(), R.drawable.b7), null, null, null);
                holder.itemView.setOnClickListener(this::notifyAddClick);
            }
        }

        /**
         * Null or empty names are ignored. An existing entry is moved rather than duplicated, and
         * it is inserted at list index 1 (index 0 when the list is empty), after the first entry,
         * which is the "" no-folder item when the list comes from fetchFolders. Rows sit one below
         * their list index, under the add row.
         */
        public void addRecent(String name) {
            if (name == null || name.isEmpty()) {
                return;
            }
            int i = this.items.indexOf(name);
            if (i >= 0) {
                this.items.remove(i);
                this.notifyItemRemoved(i + 1);
            }
            // Example: with items ["", "A"], adding "B" gives index 1, the list becomes ["", "B",
            // "A"], and row 2 is reported as inserted.
            int index = Math.min(1, this.items.size());
            this.items.add(index, name);
            this.notifyItemInserted(index + 1);
        }

        /**
         * A null name changes nothing. The refresh is skipped only when neither the previous nor
         * the new name is in the list; a name not in the list sets selectedIndex to -1.
         */
        public void setSelectedFolder(String name) {
            if (name == null) return;
            this.filterText = name;
            int lastSelectedIndex = this.selectedIndex;
            this.selectedIndex = items.indexOf(name);
            if (lastSelectedIndex >= 0 || selectedIndex >= 0) {
                this.notifyDataSetChanged();
            }
        }

        public void setItems(List<String> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        public void setAddClickListener(AddClickListener cb) {
            this.addClickListener = cb;
        }

        public void setItemClickListener(ItemClickListener l) {
            this.itemClickListener = l;
        }

        // One extra row for the add-folder entry at position 0
        @Override
        public int getItemCount() {
            return this.items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the add row at position 0; every later position is type 1.
            return position == 0 ? 0 : 1;
        }

        public interface ItemClickListener {
            void onItemClick(View v, int position, String name);
        }

        public interface AddClickListener {
            void onClick(View v);
        }

        public static class FolderViewHolder extends RecyclerView.ViewHolder {
            public final TextView label;

            public FolderViewHolder(@NonNull View itemView) {
                super(itemView);
                label = itemView.findViewById(getViewId());
            }

            public TextView getLabel() {
                return label;
            }
        }
    }
}
