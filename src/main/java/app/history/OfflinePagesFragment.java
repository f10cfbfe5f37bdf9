/*
 * Shows saved offline pages as a date-sectioned list with search, multi-select delete, a per-item
 * menu and export to a user-chosen file. Views are built in code in onCreateView, and
 * onViewCreated then wires selection, adapter, search and view-model observers, so
 * offlineViewModel must already be assigned from outside (OfflinePagesInjector sets it). Page
 * lists flow from OfflinePagesViewModel LiveData into sectionHelper and the adapter, while
 * selectionState drives row backgrounds and the bottom bar. Query and scroll position are saved to
 * StateStore under "OFFLINE_CACHE" on pause and read back when the view is next built. Non-PDF
 * pages go to the parent-scoped openPageModel; PDFs go to PdfViewerFragment.
 */
package app.history;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.date.DateSections;
import app.date.RelativeDateFormatter;
import app.view.rx.RxAdapters;
import app.view.rx.TextViewObservables;
import app.util.AppUtils;
import app.util.IntentFactory;
import app.util.LinkUtils;
import app.util.UriFileUtils;
import app.model.OfflinePage;
import app.di.AppAccessors;
import app.browser.pdf.PdfViewerFragment;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.valmeno.support.widget.DecorationLayout;

import io.reactivex.rxjava3.core.Observable;

import timber.log.Timber;

import app.builder.ViewAnchor;
import app.builder.ViewBuilderImpl;
import d.h.g.contract.CreateDocumentContract;
import d.h.g.list.DialogBuilder;
import app.sections.ItemViewAdapter;
import app.sections.ItemViewHolder;
import app.sections.SectionInfo;
import app.sections.ViewProvider;
import d.h.g.s.decoration.SectionHeaderDecoration;
import d.h.g.s.overscroll.StretchEdgeEffectFactory;
import d.h.g.selection.SelectionTracker;
import cache.BundleBuilder;
import cache.StateStore;
import app.ui.util.FragmentNav;
import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ToastUtils;
import app.ui.util.ViewUtil;
import app.widget.ActionBarLayout;

import mark.viaa.gp.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import androidx.activity.OnBackPressedCallback;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class OfflinePagesFragment extends Fragment {
    /**
     * Created in setupAdapter; click, selection and delete handlers all read and notify it by
     * adapter position.
     */
    public ItemViewAdapter<OfflinePage> adapter;

    public RecyclerView recyclerView;

    public EditText searchEdit;

    public TextView emptyView;

    public ActionBarLayout bottomBar;
    public ActionBarLayout.ActionItem deleteAction;
    public ActionBarLayout.ActionItem selectAllAction;
    public ActionBarLayout.ActionItem selectModeAction;

    public OfflinePagesViewModel offlineViewModel;
    /**
     * Set by the first page list, so restoreState runs once per fragment instance and not on every
     * later search result.
     */
    public boolean restored = false;

    public PlaylistViewModel openPageModel;

    /**
     * Source of the page being exported; stored before a create-document picker is launched and
     * read when the chosen Uri comes back to onExportUriPicked.
     */
    public Uri pageUri = null;

    /**
     * Groups items into date sections; rebuilt for each loaded list and kept in step with single
     * removals so the header decoration matches adapter positions.
     */
    public final DateSections sectionHelper = new DateSections();

    /**
     * Holds select-mode state and the selected adapter positions; its listener, set in
     * observeSelection, updates the bottom bar and rows.
     */
    public final SelectionTracker selectionState = new SelectionTracker();

    /**
     * Result launchers are registered as field initializers, before the fragment is created; both
     * share onExportUriPicked and differ only in the document MIME type.
     */
    public final ActivityResultLauncher<String> pdfLauncher =
            registerForActivityResult(new CreateDocumentContract("application/pdf"), this::onExportUriPicked);

    public final ActivityResultLauncher<String> mhtLauncher =
            registerForActivityResult(new CreateDocumentContract("multipart/related"), this::onExportUriPicked);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hands this fragment to the service object built from the hosting browser, before
        // onCreate and before any view exists.
        AppAccessors.getBrowserFromContext(context).getServiceBuilder().create().onChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the parent fragment, so this fragment and its parent share one
        // PlaylistViewModel; requireParentFragment throws if there is no parent.
        openPageModel = new ViewModelProvider(requireParentFragment(), AppAccessors.getViewModelAccess()).get(PlaylistViewModel.class);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout container1 = new ViewBuilderImpl<>(new FrameLayout(requireContext())).
                setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).
                build();

        // The 48dp bottom margin keeps the list clear of the 48dp bottom bar that is added last to
        // the same FrameLayout.
        DecorationLayout layout = new ViewAnchor<>(
                new DecorationLayout(requireContext()),
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)).
                setBottomMargin(ViewUtil.dpToPx(requireContext(), 48)).
                apply(layout1 -> layout1.setStickyHeaderEnabled(false)).
                getView();

        // setupRecyclerView runs as the build callback, so the layout manager and section
        // decoration are in place before the list joins the layout.
        recyclerView = new ViewBuilderImpl<>(new RecyclerView(requireContext())).
                setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).
                setCallback(this::setupRecyclerView).
                build();

        searchEdit = new ViewAnchor<>(
                new EditText(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).
                setHorizontalMargin(ViewUtil.dpToPx(requireContext(), 14)).
                setVerticalMargin(ViewUtil.dpToPx(requireContext(), 10)).
                setPaddingHorizontal(ViewUtil.dpToPx(requireContext(), 16)).
                setPaddingVertical(ViewUtil.dpToPx(requireContext(), 10)).
                setBackgroundResource(R.drawable.a).
                apply(this::styleSearchInput).
                getView();
        layout.addView(recyclerView);
        layout.setHeaderView(searchEdit);

        // Stays hidden until emptyData reports an empty list.
        emptyView = ViewUtil.createEmptyView(requireContext(), AppUtils.getAppName(requireContext()), getString(R.string.ge));
        emptyView.setVisibility(View.GONE);

        bottomBar = new ViewAnchor<>(
                new ActionBarLayout(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(requireContext(), 48))).
                setGravity(Gravity.BOTTOM).
                apply(this::setupBottomActions).
                getView();

        // Add order sets drawing order: the empty view draws over the list, and the bottom bar
        // draws on top of both.
        container1.addView(layout);
        container1.addView(emptyView);
        container1.addView(bottomBar);
        return container1;
    }

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // observeSelection touches the adapter only inside callbacks, so it may run before
        // setupAdapter; the adapter must exist before observeViewModel, whose page callback fills
        // it.
        observeSelection();
        setupAdapter();
        setupSearch();
        observeViewModel();
	}

	@Override
    public void onPause() {
        // Saves query and scroll position while the views still exist.
        saveState();
        super.onPause();
    }

    private void styleSearchInput(EditText search) {
        search.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        search.setTextColor(ThemeUtils.getThemeColor(requireContext(), R.attr.a4));
        search.setHintTextColor(ThemeUtils.getThemeColor(requireContext(), R.attr.a3));

        search.setCompoundDrawablePadding(ViewUtil.dpToPx(requireContext(), 12));
        search.setHint(R.string.nu);
        search.setInputType(InputType.TYPE_CLASS_TEXT);
        search.setImeOptions(EditorInfo.IME_ACTION_DONE);

        Drawable clearIcon = ColorUtils.getDrawable(requireContext(), R.drawable.a7);
        ViewUtil.attachClearIcon(search, clearIcon);
    }

    public final void setupSearch() {
        // Puts back the query saved by saveState before subscribing to text changes.
        Bundle state = StateStore.getInstance().get("OFFLINE_CACHE");
        if (state != null) {
            searchEdit.setText(state.getString("query", ""));
        }
        // Debounce collapses fast typing: typing a, b, c with gaps under 200 ms yields one search
        // for "abc"; the subscription ends with the view lifecycle.
        TextViewObservables.textChanges(searchEdit).
                debounce(200L, TimeUnit.MILLISECONDS).
                to(RxAdapters.fromFlowable(this.getViewLifecycleOwner())).
                subscribe(this::onQueryChanged, Timber::e);

        // Registered here because setupBottomActions runs during onCreateView, before the handlers
        // are wired.
        bottomBar.setOnActionClickListener(this::onBottomActionClick);
    }

    private void onQueryChanged(CharSequence query) {
        offlineViewModel.searchOfflinePages(query.toString());
    }

    private void setupBottomActions(ActionBarLayout actionBar) {
        // left actions
        selectAllAction = new ActionBarLayout.ActionItem(R.id.dv, getString(R.string.ny));
        // Select-all and delete start hidden and appear only in select mode through
        // setSelectionMode; delete also starts disabled until something is selected.
        selectAllAction.setHidden(true);

        deleteAction = new ActionBarLayout.ActionItem(R.id.dt, getString(R.string.t));
        deleteAction.setHighlighted(true);
        deleteAction.setDisabled(true);
        deleteAction.setHidden(true);

        // right actions
        selectModeAction = new ActionBarLayout.ActionItem(R.id.du, getString(R.string.y));

        actionBar.addLeftItem(selectAllAction);
        actionBar.addLeftItem(deleteAction);
        actionBar.addRightItem(selectModeAction);
    }

    private void onBottomActionClick(View view, ActionBarLayout.ActionItem action) {
        int id = action.getId();
        if (id == R.id.du) {
            // Flipping the active state fires onActiveChanged, which redraws the rows and updates
            // the bar.
            selectionState.setActive(!selectionState.isActive());
        } else if (id == R.id.dv) {
            int itemCount = adapter.getItemCount();
            if (itemCount == 0) return;
            int end = 0 + itemCount;
            // Works as a toggle: with 5 rows all selected it clears positions 0 to 4; with 5 rows
            // and 3 selected it selects all 5.
            if (end == selectionState.size()) {
                selectionState.deselectRange(0, itemCount);
            } else {
                selectionState.selectRange(0, itemCount);
            }
            // Rebinds every row so that bindItem repaints the selection backgrounds.
            adapter.notifyItemRangeChanged(0, end);
        } else if (id == R.id.dt) {
            confirmDeletePages();
        }
    }

    private void setupRecyclerView(RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setHasFixedSize(true);
        list.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        list.setItemAnimator(new DefaultItemAnimator());
        list.setEdgeEffectFactory(new StretchEdgeEffectFactory());

        // The formatter builds the section labels, and the decoration asks sectionHelper for
        // section info per position when it draws headers.
        sectionHelper.setLabelFormatter(new RelativeDateFormatter(requireContext()));
        SectionHeaderDecoration decoration = new SectionHeaderDecoration(requireContext(), sectionHelper::getSectionInfo);
        decoration.setBackgroundColor(ThemeUtils.getThemeColor(requireContext(), R.attr.f));

        list.addItemDecoration(decoration);
    }

    public final void setupAdapter() {
        adapter = new ItemViewAdapter<OfflinePage>(ViewProvider.withIconAndText(), new ArrayList<>()) {
            @Override
            public void onItemViewCreated(View itemView) {
                ImageView icon = itemView.findViewById(ViewProvider.iconId);
                // Shrinks the icon to 24dp square, but only when the provided view already has
                // layout params.
                ViewGroup.LayoutParams params = icon.getLayoutParams();
                if (params != null) {
                    params.height = ViewUtil.dpToPx(icon.getContext(), 24);
                    params.width = ViewUtil.dpToPx(icon.getContext(), 24);
                    icon.setLayoutParams(params);
                }
                icon.setColorFilter(ThemeUtils.getThemeColor(itemView.getContext(), R.attr.a2));
                TextView subtitle = itemView.findViewById(ViewProvider.subtitleId);
                subtitle.setMaxLines(1);
                subtitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            }

            @Override
            public void bindItem(ItemViewHolder holder, OfflinePage content, final int position) {
                // In select mode, selected rows get a solid color and the others a transparent one
                // (0); outside it, the default drawable is put back because recycled rows may
                // still carry a selection color.
                if (selectionState.isActive()) {
                    int backgroundColor = selectionState.isSelected(position) ?
                            ColorUtils.getColor(OfflinePagesFragment.this.requireContext(), R.color.q) : 0;
                    holder.itemView.setBackgroundColor(backgroundColor);
                } else {
                    ViewUtil.setBackgroundCompat(holder.itemView, ColorUtils.getDrawable(OfflinePagesFragment.this.requireContext(), R.drawable.s));
                }

                holder.setText2(ViewProvider.titleId, content.getName());
                holder.setText2(ViewProvider.subtitleId, LinkUtils.formatBytes(content.getSize()));
                // The icon depends only on isPdf.
                holder.setImageResource(ViewProvider.iconId, content.isPdf() ? R.drawable.bw : R.drawable.by);
            }
        };

        adapter.setOnItemClickListener(this::onPageClick);
        adapter.setOnItemLongClickListener(this::onPageLongClick);
        recyclerView.setAdapter(adapter);
    }

    public final void observeSelection() {
        selectionState.setListener(new SelectionTracker.SelectionListener() {
            @Override
            public void onCountChanged(int selectedCount) {
                // The select-all label switches once every row is selected, e.g. 4 of 4. Delete is
                // enabled, and its label shows the count, once at least one row is selected.
                boolean selectAll = selectedCount > 0 && adapter.getItemCount() == selectedCount;
                selectAllAction.setText(getString(selectAll ? R.string.cs : R.string.ny));
                deleteAction.setDisabled(selectedCount <= 0);
                deleteAction.setSelected(selectedCount > 0);
                deleteAction.setText(selectedCount == 0 ?
                        getString(R.string.t) :
                        getString(R.string.eh, selectedCount));
                bottomBar.updateItems(selectAllAction, deleteAction);
            }

            @Override
            public void onActiveChanged(boolean selectMode) {
                // Full rebind, because every row's background depends on the mode.
                adapter.notifyDataSetChanged();
                setSelectionMode(selectMode);

                // On entering select mode the labels are synced with the current count, which may
                // already be nonzero.
                if (selectMode) {
                    onCountChanged(selectionState.size());
                }
            }
        });
    }

    public final void observeViewModel() {
        offlineViewModel.getPages().observe(this.getViewLifecycleOwner(), this::onPagesLoaded);
        offlineViewModel.getEmptyState().observe(this.getViewLifecycleOwner(), this::updateEmptyState);

        // The callback is removed with the view lifecycle; after that, its enabled state follows
        // indexLive.
        getActivity().getOnBackPressedDispatcher().addCallback(this.getViewLifecycleOwner(), backCallback);
        openPageModel.indexLive.observe(this.getViewLifecycleOwner(), this::updateBackCallback);
    }

    /**
     * Handles back in three steps: leave select mode, else clear a non-empty query, else pass back
     * on. It disables itself before calling the activity's onBackPressed so the dispatcher skips
     * it and reaches the next handler instead of calling it again; it stays disabled until
     * updateBackCallback enables it.
     */
    public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (selectionState.isActive()) {
                // exit select mode
                selectionState.setActive(false);
                return;
            }
            if (searchEdit.getText().length() > 0) {
                searchEdit.setText("");
                searchEdit.clearFocus();
                return;
            }
            this.setEnabled(false);
            OfflinePagesFragment.this.getActivity().onBackPressed();
        }
    };

    private void onPagesLoaded(List<OfflinePage> pages) {
        // Sections are rebuilt before the adapter gets the list, so header lookups match the new
        // positions.
        sectionHelper.rebuild(pages);

        adapter.setItems(pages);

        // Scroll restore waits for the first delivered list and runs only once.
        if (!restored) {
            restored = true;
            restoreState();
        }
    }

    public final void setSelectionMode(boolean selectMode) {
        // Swaps the mode button label and shows select-all and delete only while select mode is
        // on.
        selectModeAction.setText(getString(selectMode ? R.string.fj : R.string.y));
        selectAllAction.setHidden(!selectMode);
        deleteAction.setHidden(!selectMode);
        bottomBar.updateItems(selectModeAction, selectAllAction, deleteAction);
    }

    private void updateEmptyState(Boolean empty) {
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // An empty list also disables the select-mode button.
        selectModeAction.setDisabled(empty);
        bottomBar.updateItem(selectModeAction);
    }

    private void updateBackCallback(Integer mode) {
        // Back handling is on only while the shared model's index value equals 3; any other value
        // lets back pass this fragment.
        backCallback.setEnabled(mode.intValue() == 3);
    }

    private void onPageClick(View itemView, int position) {
        // In select mode a tap toggles the row and rebinds it to repaint its background; otherwise
        // the page opens with mode 0.
        if (selectionState.isActive()) {
            selectionState.toggle(position);
            adapter.notifyItemChanged(position);
        } else {
            openPage(adapter.getItem(position), 0);
        }
    }

    /**
     * The long-press menu opens only outside select mode; returning false in select mode leaves
     * the event unconsumed.
     */
    private boolean onPageLongClick(View itemView, int position) {
        if (!selectionState.isActive()) {
            showPageMenu(itemView, adapter.getItem(position), position);
            return true;
        }
        return false;
    }

    public final void confirmDeletePages() {
        // Does nothing outside select mode or when nothing is selected.
        if (!selectionState.isActive() || selectionState.size() <= 0) return;

        StringBuilder message = new StringBuilder();
        message.append(getString(R.string.k7));
        // The message gets one line per selected page name, and the same positions array is
        // captured for deletion on OK.
        int[] selectedItems = selectionState.toArray(true);
        for (int selectedItem : selectedItems) {
            OfflinePage selected = adapter.getItem(selectedItem);
            message.append("\n").append(getString(R.string.jp, selected.getName()));
        }

        DialogBuilder.with(requireContext()).
                setTitle(R.string.t).
                setMessage(message.toString()).
                setPositiveButton(android.R.string.ok, (view, dialog) -> deletePages(selectedItems, view, dialog)).
                setNegativeButton(android.R.string.cancel, null).
                show();
    }

    /**
     * Each position is removed from the view model and, only if that succeeds, from sectionHelper
     * and the adapter; when a removed row began a section, the row before it is rebound with
     * payload false. Select mode is left afterward even if nothing was removed.
     */
    private void deletePages(int[] positions, View view, DialogBuilder.ActionDialogCallback dialog) {
        for (int position : positions) {
            boolean deleted = offlineViewModel.removePage(position) != null;
            if (!deleted) continue;
            SectionInfo section = sectionHelper.getSectionInfo(position);
            sectionHelper.removeItem(position);
            adapter.notifyItemRemoved(position);
            if (section.isFirst()) {
                // refresh the previous item
                adapter.notifyItemChanged(position - 1, Boolean.FALSE);
            }
        }
        selectionState.setActive(false);
    }

    /**
     * PDF pages get ids 1 and 2, other pages ids 5 and 6, and every page gets 3 for export and 4
     * for delete; the chosen item's id, not its list index, picks the action.
     */
    public final void showPageMenu(View itemView, OfflinePage selected, final int position) {
        List<DialogBuilder.ActionItem> menu = new ArrayList<>();
        if (selected.isPdf()) {
            menu.add(new DialogBuilder.ActionItem(1, getString(R.string.ag)));
            menu.add(new DialogBuilder.ActionItem(2, getString(R.string.ls)));
        } else {
            menu.add(new DialogBuilder.ActionItem(5, getString(R.string.aa)));
            menu.add(new DialogBuilder.ActionItem(6, getString(R.string.ab)));
        }

        menu.add(new DialogBuilder.ActionItem(3, getString(R.string.gu)));
        menu.add(new DialogBuilder.ActionItem(4, getString(R.string.t)));

        DialogBuilder.with(requireContext()).setItems(
                menu,
                (parent, view, i, id) -> onPageMenuSelected(selected, position, parent, view, i, id)
        ).showAt(itemView);
    }

    private void onPageMenuSelected(OfflinePage selected, int position, AdapterView<?> parent, View view, int i, long id) {
        boolean isPdf = selected.isPdf();
        switch ((int) id) {
            case 1:// open pdf
                openPage(selected, 2);
                break;
            case 2:// view pdf in a separate app
                // A failure to start the viewer, such as no app for the MIME type, is only logged.
                Intent intent = IntentFactory.createViewIntent(requireContext(), selected.getUri(), selected.getMimeType());
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Timber.w(e);
                }
                break;
            case 3:// export to a file
                // Stored first because the picker result arrives later in onExportUriPicked; the
                // suggested file name gets .pdf or .mht by page type.
                pageUri = selected.getUri();
                try {
                    (isPdf ? pdfLauncher : mhtLauncher).launch(selected.getName() + (isPdf ? ".pdf" : ".mht"));
                } catch (Exception e) {
                    Timber.w(e);
                }
                break;
            case 4:// delete page
                confirmDeletePage(selected, position);
                break;
            case 5:
            case 6:
                // Id 5 opens with mode 2 and id 6 with mode 1.
                openPage(selected, id == 5 ? 2 : 1);
                break;
        }
    }

    public final void confirmDeletePage(OfflinePage selected, int position) {
        if (selected == null) return;
        DialogBuilder.with(requireContext()).
                setTitle(R.string.t).
                setMessage(getString(R.string.ej, selected.getName())).
                setPositiveButton(android.R.string.ok, (view, dialog) -> deletePage(position, view, dialog)).
                setNegativeButton(android.R.string.cancel, null).
                show();
    }

    /**
     * Same steps as one pass of deletePages, but it does not leave select mode; a removal the view
     * model rejects changes nothing.
     */
    private void deletePage(int position, View view, DialogBuilder.ActionDialogCallback dialog) {
        boolean deleted = offlineViewModel.removePage(position) != null;
        if (!deleted) return;

        SectionInfo section = sectionHelper.getSectionInfo(position);
        sectionHelper.removeItem(position);
        adapter.notifyItemRemoved(position);
        if (section.isFirst()) {
            // refresh the previous item
            adapter.notifyItemChanged(position - 1, Boolean.FALSE);
        }
    }

    /**
     * PDFs open in the viewer whatever the mode; other pages are queued on the shared model with
     * the given mode.
     */
    public final void openPage(OfflinePage selected, int mode) {
        if (selected.isPdf()) {
            openPdf(selected.getUriString());
        } else {
            openPageModel.addToQueue(selected.getUriString(), mode);
        }
    }

    public final void openPdf(String uri) {
        // Null or empty URIs are ignored.
        if (uri == null || uri.isEmpty()) return;

        // Navigation goes through the parent fragment, passing the URI under the "pdfPath" key.
        FragmentNav.navigate(getParentFragment(), PdfViewerFragment.class, BundleBuilder.create().putString("pdfPath", uri).build());
    }

    public final void saveState() {
        // Skips saving when the list or its layout manager is missing.
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }

        // Written with expiresIn(180) under the key that setupSearch and restoreState read back.
        StateStore.StateStoreBuilder state = StateStore.builder().
                setKey("OFFLINE_CACHE").
                expiresIn(180);
        if (searchEdit != null) {
            state.putString("query", searchEdit.getText().toString());
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The first attached child is the top visible row; its adapter position and its top edge
        // in pixels are saved, e.g. position 12 with offset -30 when row 12 is scrolled 30px above
        // the top.
        View firstChild = layoutManager.getChildAt(0);

        if (firstChild != null) {
            state.putInt("position", layoutManager.getPosition(firstChild)).
                    putInt("offset", firstChild.getTop());
        }
        state.commit();
    }

    private void restoreState() {
        Bundle bundle = StateStore.getInstance().get("OFFLINE_CACHE");
        if (bundle == null || recyclerView == null ||
                recyclerView.getLayoutManager() == null) {
            return;
        }

        // scroll to last position
        int position = bundle.getInt("position", 0);
        // Missing keys fall back to 0, which puts row 0 at the top.
        int top = bundle.getInt("offset", 0);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Applies the saved pair, so the saved row sits at the same pixel offset as before.
        layoutManager.scrollToPositionWithOffset(position, top);
    }

    public final void onExportUriPicked(Uri uri) {
        // Ignores a cancelled picker (null Uri) or a missing source page.
        if (uri == null || pageUri == null) return;
        // The copy runs on the io scheduler, the result is handled on the main thread, and the
        // subscription ends with the view lifecycle.
        Observable.fromCallable(() -> exportToUri(uri)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                to(RxAdapters.fromFlowable(this.getViewLifecycleOwner())).
                subscribe(this::showExportResult, Timber::e);
    }

    /**
     * Copies pageUri into uri in 1024-byte chunks and returns true only if the output stream
     * opened and the read loop ended without an exception; any exception is printed and yields
     * false. Both streams are closed in finally blocks, and close errors are ignored.
     */
    private Boolean exportToUri(Uri uri) {
        boolean result = false;
        InputStream input = null;
        try {
            input = new BufferedInputStream(UriFileUtils.openInputStream2(requireContext(), pageUri));
            OutputStream output = UriFileUtils.openOutputStream(requireContext(), uri);
            if (output != null) {
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = input.read(buf)) > 0) {
                        output.write(buf, 0, len);
                        output.flush();
                    }
                    result = true;
                } finally {
                    try {
                        output.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) input.close();
            } catch (Throwable ignored) {
            }
        }
        return result;
    }

    private void showExportResult(Boolean result) {
        // Only success shows a toast; false shows nothing.
        if (result) {
            ToastUtils.showToast(requireContext(), R.string.h0);
        }
    }
}
