/*
 * Lets the user pick a bookmark folder from a list loaded off the main thread, or type a new name
 * into a slide-down panel. Choices are reported through the shared BookmarkViewModel before the
 * pager returns to page 0. onViewCreated wires the controls, builds the adapter over folders, and
 * loads names from listKeywords; sortFolders extends and sorts them on the io thread and
 * showFolders installs them. selectedIndex marks the highlighted row and is shifted whenever a
 * name is inserted ahead of it. showPanel and hidePanel animate the panel between 0 and 45 dp, and
 * togglePanel chooses between them by its visibility.
 */
package app.bookmark.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.valmeno.support.widget.ImageTextView;

import app.sections.ItemViewAdapter;
import app.sections.ItemViewHolder;
import app.sections.ViewProvider;
import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;
import app.ui.fragment.ModalFragment;
import app.util.AppUtils;
import app.di.AppAccessors;

import io.reactivex.rxjava3.core.Observable;

import mark.viaa.gp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.core.widget.TextViewCompat;
import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import com.github.promeg.pinyinhelper.Pinyin;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

public class FolderPickerFragment extends ModalFragment {

    public BookmarkViewModel bookmarkModel;
    public View expandablePanel;
    public EditText searchInput;
    public View toggleButton;
    public RecyclerView folderList;
    /**
     * Backing list shared with folderAdapter. It is changed in place, and each change is followed
     * by a notify call so the adapter stays in step.
     */
    public List<String> folders;
    public ItemViewAdapter<String> folderAdapter;
    /**
     * Position of the highlighted folder, or -1 when the model's folder is not in the list.
     */
    public int selectedIndex = -1;

    /**
     * Collapses an open panel and returns to the edit page without changing the folder.
     */
    private void onToggleClicked(View view) {
        if (expandablePanel.getVisibility() == View.VISIBLE) hidePanel();
        bookmarkModel.selectTab(0);
    }

    private void onSearchButtonClicked(View view) {
        togglePanel();
    }

    /**
     * The listener fires for both key down and key up, so addSearchTerm can run twice. The second
     * call finds the field already cleared and returns early.
     */
    private boolean onSearchKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            addSearchTerm();
            return true;
        }
        return false;
    }

    private void onAddClicked(View view) {
        addSearchTerm();
    }

    private void onItemSelected(View view, int position) {
        selectItem(position);
    }

    /**
     * Copies the repository list and adds "" plus the model's current folder if it is missing. It
     * then sorts by the pinyin form of each upper-cased name, so Chinese names sort by their
     * pinyin spelling among Latin ones. Example: ["b", "A"] with current folder "c" becomes a list
     * holding "", "A", "b" and "c", with "A", "b" and "c" in that order.
     */
    private List<String> sortFolders(List<String> folders) {
        // Generate new array for adapter and sort it.
        final List<String> newFolders = new ArrayList<>(folders);
        newFolders.add("");
        String currentFolder = bookmarkModel.getFolder();
        if (!currentFolder.isEmpty() && !newFolders.contains(currentFolder))
            newFolders.add(currentFolder);
        Collections.sort(newFolders, (a, b) -> {
            String aUpperCase = a.toUpperCase();
            String bUpperCase = b.toUpperCase();
            return Pinyin.toPinyin(aUpperCase, "")
                    .compareTo(Pinyin.toPinyin(bUpperCase, "")
                    );
        });
        return newFolders;
    }

    /**
     * Fewer than five entries swap the two-column grid for a single column. selectedIndex becomes
     * the position of the model's folder, or -1 if it is absent.
     */
    private void showFolders(List<String> newFolders) {
        folders.clear();
        folders.addAll(newFolders);
        if (folders.size() < 5) folderList.setLayoutManager(new LinearLayoutManager(requireContext()));
        selectedIndex = newFolders.indexOf(bookmarkModel.getFolder());
        folderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.by).setOnClickListener(v -> onToggleClicked(v));

        toggleButton = view.findViewById(R.id.c9);
        toggleButton.setOnClickListener(v -> onSearchButtonClicked(v));

        // Handle input.
        searchInput = view.findViewById(R.id.aw);
        searchInput.setOnKeyListener((v, keyCode, event) -> onSearchKey(v, keyCode, event));

        // Configure expandable bar.
        expandablePanel = view.findViewById(R.id.e7);
        view.findViewById(R.id.f5).setOnClickListener(v -> onAddClicked(v));

        // Configure the folder list.
        folderList = view.findViewById(android.R.id.list);
        // Two columns by default; showFolders may switch to one column for short lists.
        folderList.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
        folderList.setItemAnimator(new DefaultItemAnimator());
        folders = new ArrayList<>();
        // Rows are styled once on creation with a tinted folder icon at the start, 16 dp
        // horizontal padding and 12 dp vertical padding.
        folderAdapter = new ItemViewAdapter<String>(ViewProvider.imageText(), folders) {
            @Override
            public void onItemViewCreated(View view) {
                super.onItemViewCreated(view);
                ImageTextView labelView = view.findViewById(ViewProvider.labelId);
                labelView.setDrawableTint(
                        ThemeUtils.getThemeColor(requireContext(), R.attr.a2)
                );
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        labelView,
                        ColorUtils.getDrawable(requireContext(), R.drawable.bv),
                        null,
                        null,
                        null
                );
                int paddingOut = ViewUtil.dpToPx(requireContext(), 16f);
                int paddingIn = ViewUtil.dpToPx(requireContext(), 12f);
                labelView.setPadding(paddingOut, paddingIn, paddingOut, paddingIn);
            }

            @Override
            public void bindItem(ItemViewHolder holder, String folder, int position) {
                // As on the edit page, the hint holds the raw name and the text the label, with n8
                // for the empty entry. The row at selectedIndex gets a solid color background and
                // the others drawable s.
                ImageTextView labelView = (ImageTextView) holder.findView(ViewProvider.labelId);
                labelView.setHint(folder);
                labelView.setText(folder.isEmpty() ? getString(R.string.n8) : folder);
                ViewUtil.setBackgroundCompat(labelView, selectedIndex == position
                        ? new ColorDrawable(ColorUtils.getColor(requireContext(), R.color.q))
                        : ColorUtils.getDrawable(requireContext(), R.drawable.s));
            }
        };
        folderAdapter.setOnItemClickListener((view1, position) -> onItemSelected(view1, position));
        folderList.setAdapter(folderAdapter);

        // Loading and sorting both run on the io scheduler, and the result is shown on the main
        // thread. AutoDispose ties the subscription to this fragment's lifecycle, and errors are
        // only logged.
        Observable.fromCallable(() -> AppAccessors.getRepositoryAccess().listKeywords())
                .map(newFolders -> sortFolders(newFolders))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(
                        newFolders -> showFolders(newFolders),
                        Timber::e
                );
    }

    /**
     * An existing name is only scrolled to. A new name is inserted at position 1, or 0 when the
     * list is empty. selectedIndex moves up by one if it was at or after that slot, so the same
     * folder stays highlighted. Example: ["", "A", "B"] with selectedIndex 2 and input "C" becomes
     * ["", "C", "A", "B"] with selectedIndex 3. The new name is not selected.
     */
    public final void addSearchTerm() {
        AppUtils.hideKeyboard(toggleButton);
        String search = searchInput.getText().toString();
        if (search.isEmpty()) return;
        int index = folders.indexOf(search);
        if (index < 0) {
            index = folders.isEmpty() ? 0 : 1;
            if (selectedIndex >= index) selectedIndex += 1;
            folders.add(index, search);
            folderAdapter.notifyItemInserted(index);
        }
        folderList.scrollToPosition(index);
        searchInput.setText("");
        hidePanel();
    }

    /**
     * Turns the toggle back to 0 degrees and shrinks the panel to 0 over 140 ms. The starting
     * height is captured before animating because each frame overwrites params.height.
     */
    public final void hidePanel() {
        ViewCompat.animate(toggleButton)
                .rotation(0f)
                .setDuration(80L)
                .start();
        int height = expandablePanel.getHeight();
        ValueAnimator mSlideAnimator = ValueAnimator.ofInt(height, 0);
        mSlideAnimator.setInterpolator(PathInterpolatorCompat.create(0.2f, 0.2f, 0.8f, 0.8f));
        ViewGroup.LayoutParams params = expandablePanel.getLayoutParams();
        mSlideAnimator.addUpdateListener(animation -> setPanelHeight(params, animation));
        mSlideAnimator.setDuration(140);
        mSlideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Return to the standard height, but hidden.
                expandablePanel.setVisibility(View.GONE);
                params.height = height;
                expandablePanel.setLayoutParams(params);
                AppUtils.hideKeyboard(toggleButton);
            }
        });
        mSlideAnimator.start();
    }

    /**
     * Tapping the row that is already highlighted only returns to page 0. Otherwise both rows are
     * rebound to move the highlight, and the name is published through setSearchQuery for the edit
     * page to show.
     */
    public final void selectItem(int index) {
        if (expandablePanel.getVisibility() == View.VISIBLE) hidePanel();
        if (index != selectedIndex) {
            int oldIndex = selectedIndex;
            selectedIndex = index;
            folderAdapter.notifyItemChanged(oldIndex);
            folderAdapter.notifyItemChanged(selectedIndex);
            bookmarkModel.setSearchQuery(folders.get(index));
        }
        bookmarkModel.selectTab(0);
    }

    /**
     * setLayoutParams is called each frame so that the new height triggers a layout pass.
     */
    private void setPanelHeight(ViewGroup.LayoutParams params, ValueAnimator animation) {
        params.height = (int) animation.getAnimatedValue();
        expandablePanel.setLayoutParams(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same parent-scoped model as the edit page; onCreateView reads the height that page
        // stored in it.
        if (getParentFragment() != null) bookmarkModel = new ViewModelProvider(getParentFragment()).get(BookmarkViewModel.class);
    }

    /**
     * Makes the panel visible at once and grows it from 0 to 45 dp over 140 ms, then focuses it
     * and shows the keyboard. rotationBy adds 45 degrees to the toggle's current angle, while
     * hidePanel sets an absolute 0.
     */
    public final void showPanel() {
        long duration = 140;
        ViewCompat.animate(toggleButton)
                .rotationBy(45f)
                .setDuration(80L)
                .start();
        expandablePanel.setVisibility(View.VISIBLE);
        ValueAnimator mSlideAnimator = ValueAnimator.ofInt(0, ViewUtil.dpToPx(requireContext(), 45f));
        mSlideAnimator.setInterpolator(PathInterpolatorCompat.create(0.2f, 0.2f, 0.8f, 0.8f));
        ViewGroup.LayoutParams params = expandablePanel.getLayoutParams();
        mSlideAnimator.addUpdateListener(animation -> animatePanelHeight(params, animation));
        mSlideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                expandablePanel.requestFocus();
                AppUtils.showKeyboard(expandablePanel);
            }
        });
        mSlideAnimator.setDuration(duration);
        mSlideAnimator.start();
    }

    /**
     * Per-frame height update used by showPanel, matching setPanelHeight.
     */
    private void animatePanelHeight(ViewGroup.LayoutParams params, ValueAnimator animation) {
        params.height = (int) animation.getAnimatedValue();
        expandablePanel.setLayoutParams(params);
    }

    /**
     * Only GONE counts as collapsed; any other visibility leads to hidePanel.
     */
    public final void togglePanel() {
        boolean collapsed = expandablePanel.getVisibility() == View.GONE;
        if (collapsed) showPanel();
        else hidePanel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root takes the edit page's height from the model, so both pager pages match; it is 0
        // if that page has not yet reported its height.
        View view = inflater.inflate(R.layout.l, container, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, bookmarkModel.getHeight()));
        return view;
    }
}
