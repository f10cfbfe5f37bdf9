/*
 * Runs a two-page bookmark editor dialog whose pages share one BookmarkViewModel owned by this
 * fragment, and turns that model's events into repository writes and a fragment result. onCreate
 * builds the model, gets the repository and seeds the model from the arguments through
 * loadBookmark. onViewCreated then installs a ViewPager2 with swiping turned off and observes the
 * tab, save and delete streams. Saves run performSave on the io scheduler and come back on the
 * main thread, while deletes go through AsyncTasks. A successful id and position go into
 * resultBundle, which onDismiss publishes under "bookmarkDialogResult", empty when nothing was
 * saved or deleted.
 */
package app.bookmark.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import androidx.lifecycle.ViewModelProvider;

import io.reactivex.rxjava3.core.Single;

import app.ui.ResponsiveDialogFragment;
import app.util.AsyncTasks;
import app.settings2.ToolbarFlags;
import app.search.history.HistoryDao;
import app.model.HistoryItem;
import app.di.AppAccessors;
import app.ui.util.ToastUtils;
import app.builder.ViewAnchor;

import mark.viaa.gp.R;
import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

public class BookmarkDialogFragment extends ResponsiveDialogFragment {

    /**
     * Created in onCreate with this fragment as owner, so the child pages that look it up from
     * their parent fragment get the same instance.
     */
    public BookmarkViewModel bookmarkModel;
    public ViewPager2 viewPager;
    /**
     * Holds "id" and "position" only after a successful save or delete; onDismiss delivers it
     * either way.
     */
    public Bundle resultBundle;
    public HistoryDao bookmarkRepository;

    /**
     * Scrolls with animation; page 0 is the edit page and page 1 the folder picker, as
     * BookmarkPagerAdapter maps them.
     */
    private void selectPage(Integer page) {
        viewPager.setCurrentItem(page, true);
    }

    /**
     * Called through AsyncTasks.execute from onDeleteRequested, so the repository delete runs off
     * the main thread.
     */
    private void deleteBookmark(Integer id) {
        bookmarkRepository.deleteBookmark(id);
    }

    private void onDeleteRequested(Integer id) {
        // A negative id just closes the dialog without reporting a result.
        if (id >= 0) {
            // The toast uses the model's current bookmark title as the format argument and appears
            // before the asynchronous delete has finished.
            ToastUtils.showToast(requireContext(), getString(R.string.j9,
                    bookmarkModel.getBookmark().getTitle()));
            AsyncTasks.execute(() -> deleteBookmark(id));
            // The result carries the deleted id plus the position that loadBookmark read from the
            // arguments.
            resultBundle.putInt("id", id);
            resultBundle.putInt("position", bookmarkModel.getPosition());
        }
        dismiss();
    }

    /**
     * Runs on the io scheduler. If the checkbox was ticked, it first inserts a plain record built
     * from url and title and sets ToolbarFlags' changed flag. An id of -1 means a new bookmark, so
     * it inserts one and returns the repository's id. Otherwise it updates the existing row and
     * returns that id, or -1 when updateFields returns false.
     */
    private Integer performSave(BookmarkViewModel.SaveRequest saveRequest) {
        if (saveRequest.isChecked()) {
            HistoryItem record = new HistoryItem(saveRequest.getUrl(), saveRequest.getTitle());
            bookmarkRepository.insertRecord(record);
            ToolbarFlags.getInstance().setChanged(true);
        }
        if (saveRequest.getId() == -1) {
            HistoryItem bookmark = HistoryItem.create(
                    saveRequest.getUrl(), saveRequest.getTitle(), saveRequest.getFolder());
            return bookmarkRepository.insertBookmark(bookmark);
        }
        if (bookmarkRepository.updateFields(saveRequest.getId(), saveRequest.getUrl(),
                saveRequest.getTitle(), saveRequest.getFolder())) {
            return saveRequest.getId();
        }
        return -1;
    }

    /**
     * A result of -1 leaves the dialog open and records nothing; any other id is stored with the
     * position and closes the dialog.
     */
    private void onSaveComplete(Integer id) {
        if (id >= 0) {
            resultBundle.putInt("id", id);
            resultBundle.putInt("position", bookmarkModel.getPosition());
            dismiss();
        }
    }

    public static BookmarkDialogFragment newInstance(int id, int position) {
        return newInstanceWithDetails(id, null, null, position);
    }

    /**
     * Only non-null url and title are stored, so absent ones fall back to the defaults in
     * loadBookmark. Example: newInstanceForUrl("u", "t") stores id -1, position -1, url "u" and
     * title "t".
     */
    public static BookmarkDialogFragment newInstanceWithDetails(int id,
                                                                String url,
                                                                String title,
                                                                int position) {
        Bundle args = new Bundle();
        BookmarkDialogFragment fragment = new BookmarkDialogFragment();
        args.putInt("id", id);
        if (title != null) args.putString("title", title);
        if (url != null) args.putString("url", url);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Id -1 makes loadBookmark skip the lookup and build a fresh item from url and title.
     */
    public static BookmarkDialogFragment newInstanceForUrl(String url, String title) {
        return newInstanceWithDetails(-1, url, title, -1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With swiping off, pages change only through tab events handled by selectPage.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(new BookmarkPagerAdapter(getChildFragmentManager(), getLifecycle()));

        bookmarkModel.tabSelectionLive.observe(this, page -> selectPage(page));
        // A null save request is the model's cancel signal; onSaveRequested just closes the dialog
        // on it.
        bookmarkModel.saveEventsLive.observe(this, saveRequest -> onSaveRequested(saveRequest));
        bookmarkModel.deleteEventsLive.observe(this, id -> onDeleteRequested(id));
    }

    public final void loadBookmark() {
        int id = getArguments() == null ? -1 : getArguments().getInt("id", -1);
        int pos = getArguments() == null ? 0 : getArguments().getInt("position", 0);
        HistoryItem bookmark;
        // Short-circuit evaluation skips the lookup when id is -1, and bookmark is assigned only
        // when the lookup runs.
        if (id == -1 || (bookmark = bookmarkRepository.getRecordById(id)) == null) {
            bookmark = new HistoryItem();
            bookmark.setId(-1);
            String title = getArguments() == null ? "" : getArguments().getString("title", "");
            String url = getArguments() == null ? "https://" : getArguments().getString("url", "https://");
            bookmark.setTitle(title);
            bookmark.setUrl(url);
        }
        bookmarkModel.setBookmarkAndPosition(bookmark, pos);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The result is set on the activity's fragment manager, so a listener has to be registered
        // there and not on a child manager.
        getActivity().getSupportFragmentManager().setFragmentResult("bookmarkDialogResult", resultBundle);
        super.onDismiss(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookmarkModel = new ViewModelProvider(this).get(BookmarkViewModel.class);
        bookmarkRepository = AppAccessors.getRepositoryAccess();
        resultBundle = new Bundle();
        // Has to come after the repository assignment because loadBookmark queries it. It runs
        // before any page view exists, so the pages find the bookmark already set.
        loadBookmark();
    }

    /**
     * The save runs on the io scheduler and its result returns on the main thread. AutoDispose
     * ties the subscription to this fragment's lifecycle. Errors are only logged, so the dialog
     * stays open.
     */
    public final void onSaveRequested(BookmarkViewModel.SaveRequest saveRequest) {
        if (saveRequest == null) {
            dismiss();
            return;
        }
        Single.just(saveRequest)
                .map(this::performSave)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onSaveComplete, Timber::e);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pager is the whole content view and fills its parent. It is kept in viewPager for
        // onViewCreated.
        return viewPager = new ViewAnchor<>(new ViewPager2(requireContext()), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT))
                .getView();
    }

    /**
     * Page type 0 gives the edit page and any other value gives the folder picker. getItemCount
     * follows pageTypes' length, so the positions are 0 and 1.
     */
    public static class BookmarkPagerAdapter extends FragmentStateAdapter {

        public final int[] pageTypes = new int[]{0, 1};

        public BookmarkPagerAdapter(FragmentManager fragmentManager,
                                    Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @Override
        public Fragment createFragment(int position) {
            if (pageTypes[position] != 0) {
                return new FolderPickerFragment();
            }
            return new BookmarkEditFragment();
        }

        @Override
        public int getItemCount() {
            return pageTypes.length;
        }
    }
}
