/*
 * Shows a list of history entries from a PlaylistViewModel that it shares with its parent
 * fragment, with a search box, a selection mode, drag reordering and HTML import and export.
 * onViewCreated wires the views, a SelectionTracker, the adapter, the drag helper and the LiveData
 * observers, then restores the cached scroll and search state that onPause saved under one
 * StateStore key. A click opens a folder by filtering on its name or queues a URL, and a long
 * press opens a per-item menu. SelectionStateListener keeps the toolbar buttons for delete and
 * move-to-folder in step with the tracker. Export writes on an IO thread through a create-document
 * launcher; if no app can handle that, it writes into Downloads, asking for storage permission
 * first on some API levels. DragCallback moves rows live in the adapter and view model while
 * dragging, then commits the move with moveItem when the drag ends.
 */
package app.history;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.view.rx.RxAdapters;
import app.util.FileUtils;
import app.util.BookmarkHtmlUtils;
import app.util.IntentFactory;
import app.util.LocaleUtils;
import app.util.StringCodec;
import app.main.common.util.UiUtils;
import app.util.AppUtils;
import app.util.UriFileUtils;
import app.main.data.helper.FolderDialogs;
import app.main.data.helper.ShortcutHelper;
import app.model.HistoryItem;
import app.di.AppAccessors;
import app.pager.list.FileListAdapter;
import app.folder.FolderSelectFragment;
import app.ui.bookmark.BookmarkFragment;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.ItemTouchHelper;

import io.reactivex.rxjava3.core.Single;

import cache.StateStore;
import d.h.g.contract.CreateDocumentContract;
import d.h.g.list.DialogBuilder;
import d.h.g.selection.SelectionTracker;
import d.h.g.snackbar.Snackbar;
import app.ui.util.ColorUtils;
import app.ui.util.DrawableUtils;
import app.ui.util.FragmentNav;
import app.ui.util.ThemeUtils;
import app.ui.util.ToastUtils;
import app.ui.util.ViewUtil;
import d.h.g.s.overscroll.StretchEdgeEffectFactory;

import mark.viaa.gp.R;

import java.io.OutputStream;
import java.util.List;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Entry UI for the history/bookmark list with search, sort, and selection
 * actions.
 *
 * <Single>This fragment binds UI components to {@link PlaylistViewModel} state and
 * delegates long-lived business logic to the ViewModel.</Single>
 *
 * <Single>Main responsibilities:
 * <ul>
 *   <li>Display the bookmark/history list and search box.</li>
 *   <li>Handle multi-select, delete, and move-to-folder actions.</li>
 *   <li>Provide quick actions such as import and export.</li>
 * </ul>
 * </Single>
 */
public class BookmarkListFragment extends Fragment {
    /**
     * showTipIfNeeded returns only once tipCount is greater than this value, and it increments
     * after that check. The tip snackbar therefore shows for counts 0 through 3, which is four
     * times per fragment instance.
     */
    private static final int TIP_LIMIT = 3;
    /**
     * Single StateStore key that saveBookmarkState writes and that restoreBookmarkState and
     * onBookmarksLoaded read; both the scroll position and the search context live under it.
     */
    private static final String BOOKMARK_CACHE_KEY = "BOOKMARK_CACHE";

    public PlaylistViewModel viewmodel;
    public RecyclerView bookmarkList;
    public TextView titleView;
    public EditText searchBox;
    public View emptyView;

    public FileListAdapter adapter;
    public ItemTouchHelper itemTouchHelper;

    public SelectionTracker selection;

    public TextView selectModeButton;
    public TextView menuButton;
    public TextView selectAllButton;
    public TextView moveButton;
    public TextView actionButton;

    /**
     * Reset to false in onViewCreated and set to true on the first list delivery. Until then,
     * onBookmarksLoaded reads the cached scroll once, and the search watcher ignores the text that
     * restoreBookmarkState puts back.
     */
    public boolean _restored = false;

    /**
     * Each back press undoes one layer of state, in this order: it leaves selection mode, clears
     * the typed text, then returns from the current folder filter to the top level. Only when none
     * of these apply does it hand the press on. updateBackCallback also switches this callback on
     * and off from the view model.
     */
    public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (selection.isActive()) {
                selection.setActive(false);
            } else if (searchBox.getText().length() > 0) {
                searchBox.setText("");
                searchBox.clearFocus();
            } else if (!viewmodel.getSearchText().isEmpty()) {
                viewmodel.search("");
            } else {
                // The callback is disabled before the activity's back is re-invoked; otherwise the
                // dispatcher would route the press straight back here again.
                setEnabled(false);

                BookmarkListFragment.this.getActivity().onBackPressed();
            }
        }
    };

    /**
     * Preferred import picker, taking an array of MIME types; importHtml falls back to
     * pickFileLauncher when this cannot be launched.
     */
    public final ActivityResultLauncher<String[]> openFileLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.OpenDocument(),
                    this::onFilePicked
            );

    /**
     * Fallback import picker used by importHtml; both pickers forward a non-null URI to the view
     * model's importFrom.
     */
    public final ActivityResultLauncher<String> pickFileLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.GetContent(),
                    this::onHtmlPicked
            );

    /**
     * Launched by exportHtml with a base file name; the contract supplies the text/html type, and
     * the chosen URI goes to writeExportedFile with a null path.
     */
    public final ActivityResultLauncher<String> createFileLauncher =
            registerForActivityResult(
                    new CreateDocumentContract("text/html"),
                    this::onHtmlCreated
            );

    /**
     * Export step stored by exportWithPermission so that it can run after the permission grant.
     * onPermissionResult clears it after running it; a denial leaves it until the next export
     * replaces it.
     */
    public Runnable pendingAction = null;

    public final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    this::onPermissionResult
            );

    /**
     * Counts how many times the reorder tip has been shown; it is never reset, so the limit spans
     * view recreations of the same instance.
     */
    public int tipCount = 0;

    /**
     * Handle the result of a file pick and forward it to the ViewModel.
     */
    private void onFilePicked(Uri uri) {
        // The pickers deliver a null URI when the user backs out, so a cancel does nothing. The
        // input stream is opened here and handed to the view model for reading.
        if (uri != null) {
            viewmodel.importFrom(UriFileUtils.openInputStream2(requireContext(), uri));
        }
    }

    /**
     * Handle the result from HTML picker and forward it to the ViewModel.
     */
    private void onHtmlPicked(Uri uri) {
        if (uri != null) {
            viewmodel.importFrom(UriFileUtils.openInputStream2(requireContext(), uri));
        }
    }

    /**
     * Handle the result from creating an HTML export file.
     */
    private void onHtmlCreated(Uri uri) {
        // Passing a null path makes showExportResult show a short toast instead of a dialog naming
        // the file.
        writeExportedFile(uri, null);
    }

    /**
     * Resume pending actions after permission request completes.
     */
    private void onPermissionResult(Boolean isGranted) {
        // On denial the stored export is not run; the user only sees the denied message.
        if (!isGranted) {
            UiUtils.showPermissionDenied(requireContext());

            return;
        }

        // The pending action runs once and is then cleared, so a later grant does not repeat the
        // same export.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * Handle item click behavior depending on selection state.
     */
    private void onItemClick(View view, RecyclerView.ViewHolder viewHolder) {
        // The adapter position is used both to look up the item and as the selection index, so
        // selection indices include any header rows the view model reports.
        final int position = viewHolder.getAdapterPosition();
        final HistoryItem item = viewmodel.getItem(position);
        // A click is ignored when the view model has no item at this position.
        if (item == null) {
            return;
        }

        // In selection mode a click toggles the row, except that folders cannot be selected. While
        // nothing is selected yet, a folder click falls through to openItem so the user can still
        // navigate. For example, with selection active and empty, a folder click opens the folder;
        // with 2 items selected, it is ignored; a plain entry is toggled.
        if (selection.isActive()
                && (selection.size() != 0
                || !item.isFolderUrl())) {
            if (item.isFolderUrl()) {
                return;
            }

            selection.toggle(position);
            // Rebinds just this row so that its checked state is redrawn.
            adapter.notifyItemChanged(position);
            return;
        }

        openItem(item);
    }

    /**
     * Show item-specific actions when long press is handled.
     */
    private boolean onItemLongClick(
            View view, RecyclerView.ViewHolder viewHolder
    ) {
        // Long press is disabled during selection mode; returning false leaves the event
        // unconsumed.
        if (selection.isActive()) {
            return false;
        }

        final int position = viewHolder.getAdapterPosition();
        final HistoryItem item = viewmodel.getItem(position);
        if (item == null) {
            return false;
        }

        if ("folder://".equals(item.getUrl())
                && item.getId() <= 0) {
            return false;
        }

        showItemActions(view, position, item);

        return true;
    }

    /**
     * Bind new list data to the UI and restore scroll position if needed.
     */
    private void onBookmarksLoaded(List<HistoryItem> data) {
        // New data is always handed to the adapter; the scroll step below is skipped only when the
        // list has no layout manager.
        adapter.setItems(data);

        if (bookmarkList == null
                || bookmarkList.getLayoutManager() == null) {
            return;
        }

        int position = 0;
        int offset = 0;
        // Only the first delivery after the view is created reads the cache. Later deliveries, for
        // example after a search, keep position 0 and offset 0 and scroll to the top. For example,
        // a cache holding position 12 and offset -40 puts item 12 with its top 40 px above the
        // list edge.
        if (!_restored) {
            _restored = true;

            Bundle cache =
                    StateStore.getInstance().get(
                            BOOKMARK_CACHE_KEY
                    );

            if (cache != null) {
                position = cache.getInt("position", 0);
                offset = cache.getInt("offset", 0);
            }

        }

        final RecyclerView.LayoutManager layoutManager =
                bookmarkList.getLayoutManager();
        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
    }

    /**
     * Update empty view and title visibility.
     */
    private void updateEmptyState(Boolean hasItems) {
        // This only ever makes the empty view visible, and only when the search box has no text;
        // the search watcher hides it once text is typed. The title follows the observed flag.
        if (!hasSearchText()) {
            emptyView.setVisibility(View.VISIBLE);
        }

        titleView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
    }

    /**
     * Enable or disable the back callback from the ViewModel state.
     */
    private void updateBackCallback(Integer selected) {
        // Back handling is enabled only while the observed index equals exactly 1.
        backCallback.setEnabled(selected == 1);
    }

    /**
     * Update search hint text based on folder or query context.
     */
    private void updateSearchHint(String title) {
        // A null or empty title gives the plain hint; any other title is formatted into the second
        // string.
        searchBox.setHint(
                title == null || title.isEmpty()
                        ? getString(R.string.nu)
                        : getString(R.string.ng, title)
        );
    }

    /**
     * Report whether the item at a position is selected.
     */
    private boolean canSelect(
            int position,
            HistoryItem item
    ) {
        // Selection filter for the adapter; it ignores the item and reports the tracker's state
        // for the position.
        return selection.isSelected(position);
    }

    /**
     * Start drag-and-drop reorder when search filtering is inactive.
     */
    private void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Reordering is refused while the search box has text, so drags only rearrange the
        // unfiltered list.
        if (hasSearchText()) {
            return;
        }

        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Toggle multi-select mode.
     */
    private void toggleSelectionMode(View view) {
        selection.setActive(
                !selection.isActive()
        );
    }

    /**
     * Toggle select-all or clear selection for current list scope.
     */
    private void selectAll(View view) {
        // Works on the rows from the header count up to the list size. If every one of those rows
        // is already selected it deselects them, otherwise it selects them all. For example, with
        // 1 header and size 11, count is 10: 10 selected clears the rows, and 4 selected selects
        // all 10.
        int first = viewmodel.getHeaderCount();
        int last = viewmodel.size();
        int selected = selection.size();

        final int count = last - first;
        if (selected == count) {
            selection.deselectRange(first, last);
        } else {
            selection.selectRange(first, last);
        }

        // Redraws exactly the count rows starting after the headers, which leaves the header rows
        // untouched.
        adapter.notifyItemRangeChanged(first, count);
    }

    /**
     * Show the intro tip for reorder mode, but only a limited number of times.
     */
    public final void showTipIfNeeded() {
        if (tipCount > TIP_LIMIT) {
            return;
        }

        ++tipCount;

        // The snackbar's action opens the sort menu, from which the user can pick a mode that
        // allows reordering.
        final Snackbar snackbar =
                new Snackbar(
                        getActivity(), R.string.cr, R.string.p6, this::showSortMenu
                );

        snackbar.show();
    }

    /**
     * Open folder selection to move selected items.
     */
    private void chooseMoveFolder(View view) {
        chooseFolder();
    }

    /**
     * Confirm deletion for selected items.
     */
    private void confirmDelete(View view) {
        // Nothing happens with an empty selection; the listener also disables this button while
        // the count is 0.
        if (selection.size() == 0) {
            return;
        }

        // The positive button runs deleteSelected; cancel just dismisses the dialog.
        DialogBuilder.with(requireContext())
                .setTitle(R.string.t)
                .setMessage(R.string.f7)
                .setPositiveButton(
                        android.R.string.ok,
                        this::deleteSelected
                )
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Show main sort and import/export menu.
     */
    private void showMainMenu(View view) {
        showMainMenuPopup();
    }

    /**
     * Create the ViewModel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to the parent fragment, so sibling fragments under that parent
        // share it and it outlives this fragment's view. requireParentFragment throws if this
        // fragment is not nested.
        viewmodel = new ViewModelProvider(
                requireParentFragment(),
                AppAccessors.getViewModelAccess()
        ).get(PlaylistViewModel.class);
    }

    /**
     * Unregister the result launchers.
     */
    @Override
    public void onDestroy() {
        openFileLauncher.unregister();
        createFileLauncher.unregister();

        super.onDestroy();
    }

    /**
     * Create the view hierarchy for this fragment.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.o, container, false);
    }

    /**
     * Wire views once the hierarchy is available and observe data.
     */
    @Override
    public void onViewCreated(
            View view, Bundle savedInstanceState
    ) {
        super.onViewCreated(view, savedInstanceState);
        // Reset on every new view so that the cached scroll is applied again after the view is
        // recreated.
        _restored = false;

        bookmarkList = view.findViewById(R.id.d6);
        titleView = view.findViewById(R.id.er);
        titleView.setText(UiUtils.getTitle());

        searchBox = view.findViewById(R.id.az);
        emptyView = view.findViewById(R.id.bh);

        selectModeButton =
                view.findViewById(R.id.eq);
        menuButton = view.findViewById(R.id.f3);
        selectAllButton = view.findViewById(R.id.f6);
        moveButton = view.findViewById(R.id.f4);
        actionButton = view.findViewById(R.id.em);

        // A fresh tracker for each view, whose listener drives the toolbar state.
        selection = new SelectionTracker();
        selection.setListener(new SelectionStateListener());

        adapter = new FileListAdapter();
        adapter.setClickListener(
                this::onItemClick
        );

        adapter.setLongClickListener(
                this::onItemLongClick
        );

        adapter.setSelectionFilter(
                this::canSelect
        );

        bookmarkList.setLayoutManager(
                new LinearLayoutManager(view.getContext())
        );
        bookmarkList.setItemAnimator(
                new DefaultItemAnimator()
        );
        bookmarkList.setAdapter(adapter);
        bookmarkList.setOverScrollMode(
                View.OVER_SCROLL_IF_CONTENT_SCROLLS
        );
        bookmarkList.setEdgeEffectFactory(new StretchEdgeEffectFactory());

        // DragCallback refuses long-press drags, so drags begin only from the adapter's touch
        // listener below.
        itemTouchHelper = new ItemTouchHelper(new DragCallback());
        itemTouchHelper.attachToRecyclerView(bookmarkList);

        adapter.setTouchListener(this::onStartDrag);

        Drawable drawable = ColorUtils.getDrawable(
                requireContext(), R.drawable.a7
        );

        // The drawable may be missing; it is tinted only when present, and a null start drawable
        // is accepted below.
        if (drawable != null) {
            DrawableUtils.tint(drawable,
                    ThemeUtils.getThemeColor(requireContext(), R.attr.a2)
            );
        }

        searchBox.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);

        selectModeButton.setOnClickListener(this::toggleSelectionMode);
        selectAllButton.setOnClickListener(this::selectAll);
        moveButton.setOnClickListener(this::chooseMoveFolder);
        actionButton.setOnClickListener(this::confirmDelete);

        menuButton.setOnClickListener(this::showMainMenu);

        searchBox.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence s, int start, int count, int after
                    ) {
                    }

                    @Override
                    public void onTextChanged(
                            CharSequence s, int start, int before, int count
                    ) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Skips the text that restoreBookmarkState sets during onViewCreated,
                        // because that method starts the matching search itself and must not reset
                        // the selection.
                        if (!_restored) {
                            return;
                        }

                        int len = s.length();
                        // Typing any text hides the empty view and leaves selection mode, so
                        // selected positions do not carry over into the filtered results.
                        if (len > 0) {
                            emptyView.setVisibility(View.GONE);

                            if (selection.isActive()) {
                                selection.setActive(false);
                            }
                        }

                        // Subtitles show only when text is typed and the view model has no folder
                        // filter, which is the value openItem and restoreBookmarkState pass to
                        // search.
                        adapter.setShowSubtitle(
                                len > 0
                                        && viewmodel.getSearchText().isEmpty()
                        );

                        // Every edit, including clearing the box to an empty string, is passed on
                        // as the new search.
                        viewmodel.applySearch(s.toString());
                    }
                }
        );

        // All observers use the view lifecycle owner, so they detach when the view is destroyed
        // and attach again with the next view.
        viewmodel.allItems.observe(
                getViewLifecycleOwner(), this::onBookmarksLoaded
        );

        viewmodel.allEmpty.observe(
                getViewLifecycleOwner(), this::updateEmptyState
        );

        viewmodel.total.observe(
                getViewLifecycleOwner(), this::showSelectionCount
        );

        // Registered against the view lifecycle so that the callback is removed together with the
        // view.
        getActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);

        viewmodel.indexLive.observe(
                getViewLifecycleOwner(), this::updateBackCallback
        );

        viewmodel.queryHistory.observe(
                getViewLifecycleOwner(), this::updateSearchHint
        );

        // Runs last, once the watcher, observers and back callback are in place, so the search it
        // starts is delivered to onBookmarksLoaded.
        restoreBookmarkState(view);
    }

    /**
     * Persist current scroll/search state for restoration and hide the keyboard.
     */
    @Override
    public void onPause() {
        // State is captured while the list still has its laid-out children, before the superclass
        // pause.
        saveBookmarkState();

        AppUtils.hideKeyboard(searchBox);

        super.onPause();
    }

    /**
     * Show a message for the given count.
     */
    public void showSelectionCount(int count) {
        // A positive count shows a formatted message containing the number; zero or less shows a
        // fixed message.
        if (count > 0) {
            ToastUtils.showToast(
                    requireContext(), getString(R.string.cn, count)
            );

        } else {
            ToastUtils.showToast(
                    requireContext(), R.string.is
            );

        }
    }

    /**
     * Persist current scroll position and search context in a cache store.
     */
    public final void saveBookmarkState() {
        // Without a list or layout manager nothing is written, and any previous cache entry stays.
        if (bookmarkList == null
                || bookmarkList.getLayoutManager() == null) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = bookmarkList.getLayoutManager();
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;

        // The first attached child is the top visible row. With none, as in an empty list, the
        // entry is removed, so the next restore falls back to search("").
        View view = manager.getChildAt(0);
        if (view == null) {
            StateStore.getInstance().remove(BOOKMARK_CACHE_KEY);
            return;
        }

        // Stores the parent's scroll, the adapter position and top offset of the first visible
        // row, the folder filter and the typed query. The entry expires after 180 of StateStore's
        // units. For example, row 7 with its top at -25 px is saved as position 7 and offset -25,
        // and onBookmarksLoaded later replays scrollToPositionWithOffset(7, -25).
        StateStore.builder()
                .setKey(BOOKMARK_CACHE_KEY)
                .expiresIn(180)
                .putInt("scrollY", ((View) bookmarkList.getParent()).getScrollY())
                .putInt("position", manager.getPosition(view))
                .putInt("offset", view.getTop())
                .putString("folder", viewmodel.getSearchText())
                .putString("query", searchBox.getText().toString())
                .commit();
    }

    /**
     * Restore scroll position, folder and query from the cache store.
     */
    public final void restoreBookmarkState(View view) {
        // Without a cached entry the list opens at the top level with an empty folder filter.
        final Bundle inState = StateStore.getInstance().get(BOOKMARK_CACHE_KEY);
        if (inState == null) {
            viewmodel.search("");
            return;
        }

        // Restores the outer container's scroll; the list's own position is applied later in
        // onBookmarksLoaded.
        final View scroll = view.findViewById(R.id.ar);
        scroll.setScrollY(inState.getInt("scrollY", 0));

        String folder = inState.getString("folder", "");

        String query = inState.getString("query", "");

        // Set while _restored is still false, so the watcher ignores this text and the search
        // below is the only one started.
        searchBox.setText(query);

        // A non-empty query is searched within the saved folder; otherwise only the folder filter
        // is applied.
        if (!query.isEmpty()) {
            viewmodel.searchWithQuery(query, folder);
        } else {
            viewmodel.search(folder);
        }
    }

    /**
     * Return true if the current query has any search text.
     */
    public final boolean hasSearchText() {
        // Reads the search box itself, not the view model's folder filter.
        return searchBox.getText().length() > 0;
    }

    /**
     * Toggle toolbar visibility for search and selection states.
     */
    public final void updateToolbar(boolean select) {
        // Selection mode swaps the main menu button for the move, delete and select-all buttons.
        menuButton.setVisibility(select ? View.GONE : View.VISIBLE);
        moveButton.setVisibility(select ? View.VISIBLE : View.GONE);
        actionButton.setVisibility(select ? View.VISIBLE : View.GONE);
        selectAllButton.setVisibility(select ? View.VISIBLE : View.GONE);
    }

    /**
     * Show action menu for a single item.
     */
    public final void showItemMenu(View view, int position, HistoryItem item) {
        // onItemMenuSelected switches on the index of these seven labels, so reordering them
        // requires updating that switch.
        DialogBuilder.with(requireContext())
                .setItems(
                        new String[]{
                                getString(R.string.aa),
                                getString(R.string.ab),
                                getString(R.string.y),
                                getString(R.string.c),
                                getString(R.string.t),
                                getString(R.string.o),
                                getString(R.string.ao)
                        }, (parent, itemView, which, id) ->
                                onItemMenuSelected(
                                        item, position, parent, itemView, which, id
                                )
                )
                .showAt(view);
    }

    /**
     * Show action menu for a folder item.
     */
    public final void showFileMenu(View view, int position, HistoryItem item) {
        // onFileMenuSelected maps these labels by index: 0 edits the folder, 1 calls removeItem,
        // and 2 deletes the folder.
        DialogBuilder.with(requireContext()).setItems(
                new String[]{
                        getString(R.string.y),
                        getString(R.string.c),
                        getString(R.string.t)
                },

                (parent, itemView, which, id) ->
                        onFileMenuSelected(item, position, parent, itemView, which, id)

        ).showAt(view);
    }

    /**
     * Show either folder or item menu based on item type.
     */
    public final void showItemActions(View view, int position, HistoryItem item) {
        // Only folder entries with a non-positive id get the short folder menu; a folder URL with
        // a positive id gets the full item menu.
        if (item.isFolderUrl()
                && item.getId() <= 0) {
            showFileMenu(view, position, item);
        } else {
            showItemMenu(view, position, item);
        }
    }

    /**
     * Show the main menu anchored to the toolbar.
     */
    public final void showMainMenuPopup() {
        // onMainMenuSelected maps these labels by index: 0 opens the sort menu, 1 imports and 2
        // exports. The popup is offset left by the button's width.
        DialogBuilder.with(requireContext())
                .setItems(
                        new String[]{
                                getString(R.string.p6),
                                getString(R.string.it),
                                getString(R.string.gv)
                        },

                        (parent, itemView, which, id) -> onMainMenuSelected(parent, itemView, which, id)
                )
                .showAt(menuButton, -menuButton.getWidth(), 0);
    }

    /**
     * Show the sort menu anchored to the toolbar.
     */
    public final void showSortMenu() {
        // Also called from the tip snackbar's action, which can fire after the fragment has
        // detached; the menu is then skipped.
        if (getContext() == null) {
            return;
        }

        // The current view mode preselects a row, and the chosen index becomes the new mode in
        // onSortSelected.
        DialogBuilder.with(getContext())
                .setSingleChoiceItems(
                        new String[]{
                                getString(R.string.p5),
                                getString(R.string.p4),
                                getString(R.string.p3)
                        },

                        viewmodel.getViewMode(),

                        (parent, itemView, which, id) -> onSortSelected(parent, itemView, which, id)
                )
                .showAt(menuButton, -menuButton.getWidth(), 0);
    }

    /**
     * Delete all selected items and clear selection.
     */
    private void deleteSelected(
            View view, DialogBuilder.ActionDialogCallback dialog
    ) {
        // The selected entries are read and removed before selection mode is switched off.
        int[] ids = selection.toArray(true);
        viewmodel.removeSelected(ids);

        selection.setActive(false);
    }

    /**
     * Export bookmarks to an HTML file using the system document picker.
     */
    public final void exportHtml() {
        // The base name is a resource string, another resource string and today's date from
        // LocaleUtils, joined by underscores. The create-document path adds no extension, while
        // writeHtmlFile appends .html.
        final String userDate = LocaleUtils.today();
        String folder = requireContext().getResources().getString(R.string.bz);
        String fileName = folder + "_" + getString(R.string.h) + "_" + userDate;

        boolean exported = false;
        try {
            // When no app handles the create-document request, the exception is logged and the
            // Downloads fallback is posted to the view's queue. That fallback runs after this call
            // returns.
            createFileLauncher.launch(fileName);
            exported = true;
        } catch (ActivityNotFoundException e) {
            Timber.w(e);
        }

        if (!exported) {
            requireView().post(() -> retryExport(fileName));
        }
    }

    /**
     * Request write permission (if needed) and export HTML to downloads.
     */
    public final void exportWithPermission(String fileName) {
        // Stored first so that both the permission path and the direct path run the same write.
        pendingAction = () -> writeHtmlFile(fileName);

        int version = Build.VERSION.SDK_INT;
        // On API 23 through 28 the runtime permission is requested and the write waits for
        // onPermissionResult; on any other level it runs at once. A launch failure is logged and
        // nothing is written.
        if (version >= Build.VERSION_CODES.M
                && version <= Build.VERSION_CODES.P) {
            try {
                permissionLauncher.launch(
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                );
            } catch (Exception e) {
                Timber.w(e);
            }

            return;
        }

        pendingAction.run();
    }

    /**
     * Write the export to the given URI in the background and report the result.
     */
    public final void writeExportedFile(Uri uri, String path) {
        // A null URI, such as a cancelled create-document request, ends the export without any
        // message.
        if (uri == null) {
            return;
        }

        // The file is written on an IO thread and the result is shown on the main thread. The
        // subscription is bound to the view lifecycle through RxAdapters, and errors are only
        // logged.
        Single
                .fromCallable(() -> writeFile(uri))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(
                        RxAdapters.fromFlowable(getViewLifecycleOwner())
                )
                .subscribe(
                        ver -> showExportResult(path, ver),
                        Timber::w
                );
    }

    /**
     * Write export data to the given URI.
     */
    private Integer writeFile(Uri uri) {
        // Any exception while opening or writing is logged and leaves the count at 0, which
        // showExportResult treats as its zero case. Try-with-resources closes the stream on both
        // paths.
        int written = 0;
        Context context = requireContext();

        try (
                OutputStream stream =
                        UriFileUtils.openOutputStream(
                                context, uri
                        )
        ) {
            written = BookmarkHtmlUtils.writeBookmarks(
                    stream, AppAccessors.getRepositoryAccess().listRecent()
            );
        } catch (Exception e) {
            Timber.w(e);
        }
        return written;
    }

    /**
     * Write an HTML file to the downloads directory for export.
     */
    private void writeHtmlFile(String sourceFile) {
        // The extension is added here because this path does not go through the HTML
        // create-document contract.
        String outFile = sourceFile + ".html";

        final Context context = requireContext();
        Uri uri = UriFileUtils.createFile(
                context, Environment.DIRECTORY_DOWNLOADS, outFile, "text/html"
        );

        // If the file could not be created in Downloads, the export stops with no message.
        if (uri == null) {
            return;
        }

        // The path shown to the user is built from the display name reported for the created URI,
        // not from outFile.
        String path = FileUtils.joinPath(
                Environment.DIRECTORY_DOWNLOADS, UriFileUtils.getDisplayName(context, uri)
        );

        writeExportedFile(uri, path);
    }

    /**
     * Open the HTML document picker for import.
     */
    public final void importHtml() {
        boolean launched = false;

        // OpenDocument is tried only on KitKat and later. If it is skipped or no app handles it,
        // GetContent is tried, and a failure there is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                openFileLauncher.launch(new String[]{"text/html"});

                launched = true;
            } catch (ActivityNotFoundException e) {
                Timber.w(e);
            }

        }

        if (launched) {
            return;
        }

        try {
            pickFileLauncher.launch("text/html");
        } catch (ActivityNotFoundException e) {
            Timber.w(e);
        }

    }

    /**
     * Retry exporting with runtime permission when needed.
     */
    private void retryExport(String fileName) {
        exportWithPermission(fileName);
    }

    /**
     * Show export result messages based on success count and folder.
     */
    private void showExportResult(String path, Integer data) {
        // Zero shows a toast. A positive count shows a dialog with the path when one is known (the
        // Downloads path), or a toast for the picker path. A negative count shows nothing.
        if (data == 0) {
            ToastUtils.showToast(requireContext(), R.string.l6);
            return;
        }

        if (data > 0) {
            if (path != null) {
                ToastUtils.showMessageDialog(
                        requireContext(),
                        getString(R.string.f5),
                        getString(R.string.gw, path)
                );
            } else {
                ToastUtils.showToast(requireContext(), R.string.ck);
            }
        }
    }

    /**
     * Handle main menu selections for sort and import/export.
     */
    private void onMainMenuSelected(AdapterView parent, View view, int which, long id) {
        if (which == 0) {
            showSortMenu();
        } else if (which == 1) {
            importHtml();
        } else if (which == 2) {
            exportHtml();
        }
    }

    /**
     * Handle sort option selection and delegate to the ViewModel.
     */
    private void onSortSelected(AdapterView parent, View view, int which, long id) {
        // The chosen index is stored as the view mode directly. DragCallback rejects moves in mode
        // 2 and shows the tip there instead.
        viewmodel.setViewMode(which);
    }

    /**
     * Handle item menu actions like open, delete, or edit.
     */
    private void onItemMenuSelected(
            HistoryItem item, int position, AdapterView parent, View view, int which, long id
    ) {
        // Cases follow the label order in showItemMenu. The three queue cases pass 2, 1 and 0
        // (from openItem), and case 4 removes the entry with an undo snackbar.
        switch (which) {
            case 0:
                viewmodel.addToQueue(item.getUrl(), 2);
                break;
            case 1:
                viewmodel.addToQueue(item.getUrl(), 1);
                break;
            case 2:
                openBookmarkUi(item.getId());
                break;
            case 3:
                ShortcutHelper.create(requireContext(), item.getUrl());
                break;
            case 4:
                removeBookmark(position, item);
                break;
            case 5:
                ToastUtils.copyText(requireContext(), item.getUrl(), R.string.sa);
                break;
            case 6:
                IntentFactory.share(requireContext(), item.getUrl());
                break;
        }
    }

    /**
     * Handle folder menu actions.
     */
    private void onFileMenuSelected(HistoryItem item, int position, AdapterView parent, View view, int which, long id) {
        // The folder's title is the name passed to the edit and delete dialogs.
        final String fileName = item.getTitle();

        if (which == 0) {
            // The list is reloaded after the edit dialog completes.
            FolderDialogs.editFolder(
                    requireContext(), fileName,
                    this::reloadBookmarks
            );
        } else if (which == 2) {
            // The row is removed only after the delete dialog confirms.
            FolderDialogs.deleteFolder(
                    requireContext(), fileName, () -> deleteItem(position)
            );
        } else if (which == 1) {
            // The toast appears only when the view model reports that the item was removed.
            if (viewmodel.removeItem(item)) {
                ToastUtils.showToast(requireContext(), R.string.b7);
            }
        }
    }

    /**
     * Delete item from the ViewModel and update the adapter.
     */
    private void deleteItem(int position) {
        // The view model list and the adapter are updated separately with the same position so
        // that the two stay aligned.
        viewmodel.removeAt(position);

        adapter.removeItem(position);
    }

    /**
     * Remove the item and provide an undo snackbar to restore it.
     */
    public final void removeBookmark(int position, HistoryItem item) {
        final String title = item.getTitle();
        // The copy keeps URL, title, folder, order and timestamps but not the id; restoreBookmark
        // assigns the new id returned by addRecord.
        final HistoryItem copy =
                new HistoryItem(
                        item.getUrl(), title, item.getFolder(), item.getOrder(), item.getUpdatedAt(),
                        item.getCreatedAt()
                );

        // If the view model removed nothing, the adapter is left alone and no undo is offered.
        if (viewmodel.removeAt(position) == null) {
            return;
        }

        final int id = item.getId();
        viewmodel.markDirty(id);
        adapter.removeItem(position);

        // The typed text at removal time decides later whether an undo can reinsert the row in
        // place.
        String before = searchBox.getText().toString();
        final Snackbar snack =

                new Snackbar(
                        getActivity(), getString(R.string.j9, title),
                        getString(R.string.sx),
                        () -> restoreBookmark(copy, before, position, item)
                );

        snack.show();
    }

    /**
     * Restore a removed item if the user confirms undo in the snackbar.
     */
    private void restoreBookmark(
            HistoryItem item, String before, int position, HistoryItem copy
    ) {
        // The record is re-added to storage first; a non-positive id aborts, leaving the list
        // unchanged.
        int nextId = viewmodel.addRecord(item);
        if (nextId <= 0) {
            return;
        }

        item.setId(nextId);

        // With typed text at removal, the row comes back only if the box still holds the same
        // text. Otherwise the current folder filter must equal the item's folder. For example,
        // removing from folder Work and staying there gives Work and Work, so the row is
        // reinserted; after leaving for the top level it is stored but not shown.
        String after;
        if (!before.isEmpty()) {
            after = searchBox.getText().toString();
        } else {
            before = viewmodel.getSearchText();
            after = item.getFolder();
        }

        if (!before.equals(after)) {
            return;
        }

        // Reinserted at its old position in both lists; the view model gets the copy carrying the
        // new id.
        viewmodel.insertItem(position, item);

        adapter.insertItem(position, copy);
    }

    /**
     * Reload the list.
     */
    private void reloadBookmarks() {
        viewmodel.refresh();
    }

    /**
     * Open the bookmark editor for the given id.
     */
    public final void openBookmarkUi(int id) {
        // The result listener and the navigation use the parent fragment when there is one, so the
        // editor opens in the same fragment manager as this list's container.
        final Fragment target = (getParentFragment() == null) ? this : getParentFragment();

        target.getParentFragmentManager()
                .setFragmentResultListener(
                        "bookmarkUIResult", getViewLifecycleOwner(),
                        (requestKey, result) -> onBookmarkResult(target, requestKey, result)
                );

        FragmentNav
                .navigate(target, BookmarkFragment.class, BookmarkFragment.createArguments(id));
    }

    /**
     * Open a selected file or folder with the ViewModel.
     */
    public final void openItem(HistoryItem item) {
        if (item.getUrl().startsWith("folder://")) {
            final String folder = item.getUrl().substring(9);

            viewmodel.search(
                    StringCodec.decodeUrl(folder)
            );
        } else {
            viewmodel.addToQueue(item.getUrl(), 0);
        }
    }

    /**
     * Refresh the list after a nested folder or bookmark result.
     */
    private void onBookmarkResult(Fragment target, String requestKey, Bundle result) {
        // A refresh after the editor closes keeps the typed filter when there is one.
        if (hasSearchText()) {
            viewmodel.applySearch(
                    searchBox.getText().toString()
            );
        } else {
            viewmodel.refresh();
        }

        // The listener is one-shot and is removed after the first result.
        target.getParentFragmentManager().clearFragmentResultListener(requestKey);
    }

    /**
     * Launch folder picker to move selected items.
     */
    public final void chooseFolder() {
        // Without selected items the folder picker is not opened.
        if (selection.size() == 0) {
            return;
        }

        final Fragment target = (getParentFragment() == null) ? this : getParentFragment();

        target.getParentFragmentManager()
                .setFragmentResultListener(
                        "folderResult", getViewLifecycleOwner(),
                        (requestKey, result) -> onFolderResult(target, requestKey, result)
                );

        // The picker receives the current folder filter.
        FragmentNav
                .navigate(
                        target, FolderSelectFragment.class, FolderSelectFragment.newArguments(viewmodel.getSearchText())
                );
    }

    /**
     * Apply folder move result and clear the selection state.
     */
    private void onFolderResult(Fragment target, String requestKey, Bundle result) {
        final String folder = result.getString("folder");
        // Items move only when the picker returned a folder that differs from the current one;
        // otherwise the selection stays active. The listener is cleared in either case.
        if (folder != null && !folder.equals(viewmodel.getSearchText())) {
            int[] ids = selection.toArray(true);
            viewmodel.updateSelected(ids, folder);

            selection.setActive(false);
        }

        target.getParentFragmentManager().clearFragmentResultListener(requestKey);
    }

    /**
     * Updates the select-all, delete and move buttons from the selection count. It also switches
     * the rows and the toolbar between normal and checkable modes.
     */
    public class SelectionStateListener implements SelectionTracker.SelectionListener {

        @Override
        public void onCountChanged(int count) {
            // Select-all shows as activated when every non-header row is selected; for example,
            // with 1 header, size 11 and 10 selected.
            int first = viewmodel.getHeaderCount();
            int last = viewmodel.size();

            selectAllButton.setActivated(
                    last - first == selection.size()
            );

            // Delete and move are enabled only with at least one selection, and the delete label
            // carries the count when it is not zero.
            boolean enabled = count > 0;
            actionButton.setEnabled(enabled);
            actionButton.setActivated(enabled);
            moveButton.setEnabled(enabled);

            final String text =
                    (count == 0)
                            ? BookmarkListFragment.this.getString(R.string.t)
                            : BookmarkListFragment.this.getString(R.string.eh, count);

            actionButton.setText(text);
        }

        @Override
        public void onActiveChanged(boolean active) {
            // Every row changes between checkable and normal, so the whole list is rebound.
            adapter.setCheckable(active);
            adapter.notifyDataSetChanged();

            updateToolbar(active);

            selectModeButton.setText(
                    BookmarkListFragment.this.getString(active ? R.string.fj : R.string.y)
            );

            // On activation, the count callback is run once so that the buttons match the current
            // selection.
            if (active) {
                onCountChanged(
                        selection.size()

                );
            }
        }
    }

    /**
     * Keeps the start position and the latest target across one drag. onMoved updates the view
     * model and adapter at each step, and onSelectedChanged commits the move once the drag returns
     * to idle.
     */
    public class DragCallback extends ItemTouchHelper.SimpleCallback {
        public boolean dragging = false;
        public int fromPosition;
        public int toPosition;

        public DragCallback() {
            // Drag up and down, no swipe.
            super(3, 0);
        }

        @Override
        public boolean onMove(
                RecyclerView recyclerView,
                RecyclerView.ViewHolder source,
                RecyclerView.ViewHolder target
        ) {
            int fromPos = source.getAdapterPosition();
            int toPos = target.getAdapterPosition();

            // Moves are rejected in view mode 2 and onto header positions. Returning true lets
            // ItemTouchHelper go on to call onMoved.
            if (viewmodel.getViewMode() != 2
                    && toPos >= viewmodel.getHeaderCount()) {

                adapter.notifyItemMoved(fromPos, toPos);

                return true;
            }

            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(
                RecyclerView.ViewHolder viewHolder, int actionState
        ) {
            super.onSelectedChanged(
                    viewHolder, actionState
            );

            // 0 is the idle state, 2 is dragging.
            if (actionState != 0
                    && viewHolder != null) {
                dragging =
                        actionState
                                == 2;

                // Both positions start at the dragged row, so a drag released where it began
                // commits nothing.
                fromPosition = viewHolder.getAdapterPosition();
                toPosition = fromPosition;

                if (dragging) {
                    // In mode 2 onMove refuses every move, so the tip points the user to the sort
                    // menu.
                    if (viewmodel.getViewMode()
                            == 2) {
                        showTipIfNeeded();
                    }

                    // Highlights the dragged row; clearView removes the background again.
                    viewHolder.itemView.setBackgroundColor(ColorUtils.getColor(BookmarkListFragment.this.requireContext(), R.color.q));
                }
            }

            // The move is committed when the drag returns to idle, with header-relative positions.
            // For example, with 1 header, a drag from 3 to 6 moves the selection marks and calls
            // moveItem(2, 5).
            if (dragging
                    && actionState
                    == 0) {
                dragging = false;

                if (fromPosition != toPosition) {
                    selection.moveSelection(
                            fromPosition, toPosition
                    );

                    int first = viewmodel.getHeaderCount();
                    int from = fromPosition - first;

                    int to = toPosition - first;

                    viewmodel.moveItem(from, to);
                }
            }

        }

        @Override
        public void clearView(
                RecyclerView recyclerView,
                RecyclerView.ViewHolder viewHolder
        ) {
            super.clearView(
                    recyclerView, viewHolder
            );

            // Clears the drag highlight from the row.
            ViewUtil.setBackgroundCompat(viewHolder.itemView, null);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long press stays free for item menus; drags start only through onStartDrag.
            return false;
        }

        @Override
        public int getMovementFlags(
                RecyclerView recyclerView,
                RecyclerView.ViewHolder viewHolder
        ) {
            // Header rows get no movement flags and cannot be dragged.
            if (viewHolder.getAdapterPosition()
                    < viewmodel.getHeaderCount()) {
                return 0;
            }

            return super.getMovementFlags(
                    recyclerView,
                    viewHolder
            );
        }

        @Override
        public void onMoved(
                final RecyclerView recyclerView,
                final RecyclerView.ViewHolder viewHolder,
                int fromPos,
                RecyclerView.ViewHolder target,
                int toPos,
                int x,
                int y
        ) {
            super.onMoved(
                    recyclerView, viewHolder, fromPos, target, toPos, x, y
            );

            // Each step updates the view model's local order and the adapter. toPosition records
            // the latest target for the commit in onSelectedChanged.
            viewmodel.reorderLocal(fromPos, toPos);
            adapter.moveItem(fromPos, toPos, false);

            toPosition = toPos;
        }
    }
}
