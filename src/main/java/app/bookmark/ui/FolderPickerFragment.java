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

import b.d.l.q;
import b.i.v;
import b.k.e.f_2;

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

import f.a.a.b.k_2;

import mark.viaa.gp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderPickerFragment extends ModalFragment {

    public BookmarkViewModel bookmarkModel;
    public View expandablePanel;
    public EditText searchInput;
    public View toggleButton;
    public RecyclerView folderList;
    public List<String> folders;
    public ItemViewAdapter<String> folderAdapter;
    public int selectedIndex = -1;

    private void onToggleClicked(View view) {
        if (expandablePanel.getVisibility() == View.VISIBLE) hidePanel();
        bookmarkModel.selectTab(0);
    }

    private void onSearchButtonClicked(View view) {
        togglePanel();
    }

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
     * Copies the list so the repository result is not modified, then adds the empty "no folder"
     * entry and, if missing, the folder currently shown in the edit page.
     */
    private List<String> sortFolders(List<String> folders) {
        // Generate new array for adapter and sort it.
        final List<String> newFolders = new ArrayList<>(folders);
        newFolders.add("");
        String currentFolder = bookmarkModel.getFolder();
        // Assumes getFolder is non-null; the edit page always sets it from the folder hint before
        // switching here.
        if (!currentFolder.isEmpty() && !newFolders.contains(currentFolder))
            newFolders.add(currentFolder);
        // Case-insensitive ordering, so "b" and "B" sort together; the empty entry sorts first
        // because an empty string precedes any other.
        Collections.sort(newFolders, (a, b) -> {
            String aUpperCase = a.toUpperCase();
            String bUpperCase = b.toUpperCase();
            return d.c.a.a.b_2.e(aUpperCase, "")
                    .compareTo(d.c.a.a.b_2.e(bUpperCase, "")
                    );
        });
        return newFolders;
    }

    private void showFolders(List<String> newFolders) {
        folders.clear();
        folders.addAll(newFolders);
        // Fewer than five folders fit in one column, so the two-column grid from U1 is swapped for
        // a plain list.
        if (folders.size() < 5) folderList.setLayoutManager(new LinearLayoutManager(d0()));
        // Gives -1 when the current folder is absent, leaving nothing highlighted.
        selectedIndex = newFolders.indexOf(bookmarkModel.getFolder());
        folderAdapter.m();
    }

    @Override
    public void U1(View view, Bundle savedInstanceState) {
        super.U1(view, savedInstanceState);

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
        folderList.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
        folderList.setItemAnimator(new f_2());
        folders = new ArrayList<>();
        folderAdapter = new ItemViewAdapter<String>(ViewProvider.imageText(), folders) {
            @Override
            public void onItemViewCreated(View view) {
                super.onItemViewCreated(view);
                ImageTextView labelView = view.findViewById(ViewProvider.labelId);
                labelView.setDrawableTint(
                        ThemeUtils.getAttrColor(d0(), R.attr.a2)
                );
                b.d.m.b_2.a(
                        labelView,
                        ColorUtils.getDrawable(d0(), R.drawable.bv),
                        null,
                        null,
                        null
                );
                int paddingOut = ViewUtil.dpToPx(d0(), 16f);
                int paddingIn = ViewUtil.dpToPx(d0(), 12f);
                labelView.setPadding(paddingOut, paddingIn, paddingOut, paddingIn);
            }

            @Override
            public void onBindItem(ItemViewHolder holder, String folder, int position) {
                ImageTextView labelView = (ImageTextView) holder.findView(ViewProvider.labelId);
                labelView.setHint(folder);
                // The hint holds the raw folder name, empty for "no folder", while the text shows
                // a readable label; the edit page reads the hint back.
                labelView.setText(folder.isEmpty() ? U0(R.string.n8) : folder);
                ViewUtil.setBackgroundCompat(labelView, selectedIndex == position
                        ? new ColorDrawable(ColorUtils.getColor(d0(), R.color.q))
                        : ColorUtils.getDrawable(d0(), R.drawable.s));
            }
        };
        folderAdapter.setOnItemClickListener((view1, position) -> onItemSelected(view1, position));
        folderList.setAdapter(folderAdapter);

        // Folders load off the main thread, sort there as well, and are delivered on the main
        // thread; the subscription ends with this fragment's lifecycle.
        k_2.r(() -> AppAccessors.getRepositoryAccess().getFolders())
                .w(newFolders -> sortFolders(newFolders))
                .C(f.a.a.i.a_2.b())
                .y(f.a.a.a.d.b_2.b())
                .H(c.b_2.a(c.s.a.b_2.g(this)))
                .a(
                        newFolders -> showFolders(newFolders),
                        l.a.a_2::d
                );
    }

    public final void addSearchTerm() {
        AppUtils.hideKeyboard(toggleButton);
        String search = searchInput.getText().toString();
        if (search.isEmpty()) return;
        // An existing name is only scrolled to; a new name is inserted at slot 1, just after the
        // "no folder" entry at slot 0, or at 0 if the list is empty.
        int index = folders.indexOf(search);
        if (index < 0) {
            index = folders.isEmpty() ? 0 : 1;
            // Shifts the highlight so it stays on the same folder; for example a selection at 1
            // moves to 2 after inserting at 1.
            if (selectedIndex >= index) selectedIndex += 1;
            folders.add(index, search);
            folderAdapter.p(index);
        }
        folderList.k1(index);
        searchInput.setText("");
        hidePanel();
    }

    public final void hidePanel() {
        q.c(toggleButton)
                .b(0f)
                .d(80L)
                .g();
        // The real height is captured before shrinking so it can be restored once the panel is
        // gone; otherwise the next showPanel would start from a height of 0.
        int height = expandablePanel.getHeight();
        ValueAnimator mSlideAnimator = ValueAnimator.ofInt(height, 0);
        mSlideAnimator.setInterpolator(b.d.l.y.b_2.a(0.2f, 0.2f, 0.8f, 0.8f));
        ViewGroup.LayoutParams params = expandablePanel.getLayoutParams();
        // Rewriting the layout params on every frame is what makes the panel visibly shrink.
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

    public final void selectItem(int index) {
        if (expandablePanel.getVisibility() == View.VISIBLE) hidePanel();
        // Redraws only the old and new rows; oldIndex may be -1 when nothing was selected yet.
        if (index != selectedIndex) {
            int oldIndex = selectedIndex;
            selectedIndex = index;
            folderAdapter.n(oldIndex);
            folderAdapter.n(selectedIndex);
            // The edit page observes this value to display the picked folder, then tab 0 brings it
            // back into view.
            bookmarkModel.setSearchQuery(folders.get(index));
        }
        bookmarkModel.selectTab(0);
    }

    private void setPanelHeight(ViewGroup.LayoutParams params, ValueAnimator animation) {
        params.height = (int) animation.getAnimatedValue();
        expandablePanel.setLayoutParams(params);
    }

    @Override
    public void v1(Bundle savedInstanceState) {
        super.v1(savedInstanceState);
        // The view model is scoped to the parent dialog so it is shared with the edit page; z1
        // needs it already set to read the stored height.
        if (H0() != null) bookmarkModel = new v(H0()).a(BookmarkViewModel.class);
    }

    public final void showPanel() {
        long duration = 140;
        q.c(toggleButton)
                .c(45f)
                .d(80L)
                .g();
        expandablePanel.setVisibility(View.VISIBLE);
        // Grows from 0 to 45dp; focus and keyboard wait until the panel has its full size.
        ValueAnimator mSlideAnimator = ValueAnimator.ofInt(0, ViewUtil.dpToPx(d0(), 45f));
        mSlideAnimator.setInterpolator(b.d.l.y.b_2.a(0.2f, 0.2f, 0.8f, 0.8f));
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

    private void animatePanelHeight(ViewGroup.LayoutParams params, ValueAnimator animation) {
        params.height = (int) animation.getAnimatedValue();
        expandablePanel.setLayoutParams(params);
    }

    public final void togglePanel() {
        boolean collapsed = expandablePanel.getVisibility() == View.GONE;
        if (collapsed) showPanel();
        else hidePanel();
    }

    @Override
    public View z1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.l, container, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, bookmarkModel.getHeight()));
        return view;
    }
}
