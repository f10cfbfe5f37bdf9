/*
 * Background page of the designer: a horizontal colour list, plus a settings list with blur and
 * opacity that is shown when an image is the background. A colour tap stores that colour and
 * deletes any image. The wildcard slot opens an image picker; the picked file is copied, sampled
 * for a base colour and stored as the background image. Each change edits the shared
 * BackgroundDesignInfo, persists it through DesignViewModel, raises ToolbarFlags bits and posts
 * reset and design-changed events. The RecyclerView from BaseDesignFragment is switched between
 * the colour adapter and the settings adapter.
 */
package app.design.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import app.view.rx.RxAdapters;
import app.util.AsyncTasks;
import app.util.UriFileUtils;
import app.background.BackgroundImages;
import app.settings.store.BackgroundDesignInfo;
import app.design.ui.adapter.ColorAdapter;
import h.a.s.q.u.icon.BadgeIcon;
import h.a.s.q.u.icon.BaseIcon;
import h.a.s.q.u.icon.ToggleIcon;
import h.a.s.q.u.token.CodedToken;
import h.a.s.q.u.token.Token;
import h.a.s.q.u.token.WildcardToken;
import app.settings2.ToolbarFlags;

import androidx.activity.result.ActivityResultLauncher;

import d.h.g.contract.PickImageContract;
import app.ui.util.ColorUtils;
import app.ui.util.ViewUtil;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import mark.via.custom.children.view.LinearLayoutPagerManager;
import mark.viaa.gp.R;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * 背景设定
 */
public class BackgroundFragment extends BaseDesignFragment {
    
    /**
     * Shared instance from DesignViewModel; it is edited in place, then persisted through
     * setBackgroundDesign.
     */
    public BackgroundDesignInfo backgroundInfo;
    /**
     * Created in onViewCreated and null before then, which buildItems checks.
     */
    public ColorAdapter colorAdapter;

    public final void updateItems() {
        adapter.setItems(buildItems());
    }

    /**
     * Runs on a background task through AsyncTasks and passes the copied file path to
     * BackgroundImages.scaleBackgroundImage.
     */
    private void showSavedMessage(String path) {
        BackgroundImages.scaleBackgroundImage(requireContext(), path);
    }

    private void loadBackgroundImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 8 decodes one pixel out of every eight along each side, so a 4000x3000 file
        // is read as 500x375. That is enough to check that the file decodes and to sample one
        // pixel.
        options.inSampleSize = 8;
        Bitmap scaledImage = BitmapFactory.decodeFile(path, options);
        
        int selectedPosition = 1;
        
        // A null or zero-sized bitmap means the copied file could not be decoded. The background
        // then becomes white with no image, blur or opacity, and slot 0 is selected instead of the
        // image slot.
        if (scaledImage == null || scaledImage.getWidth() == 0 || scaledImage.getHeight() == 0) {
            designManager.setBackgroundColor(Color.WHITE);
            designManager.setBackgroundImage(null);
            backgroundInfo.setBlurred(false);
            backgroundInfo.setOpacity(0);
            designViewModel.setBackgroundDesign(backgroundInfo, false);
            selectedPosition = 0;
        } else {
            // The top-left pixel becomes the stored background colour; a fully transparent corner
            // (0) is replaced by black.
            int result = scaledImage.getPixel(0, 0);
            if (result == Color.TRANSPARENT) result = Color.BLACK;
            designManager.setBackgroundColor(result);

            designManager.setBackgroundImage(path);
            backgroundInfo.setBlurred(false);
            designViewModel.setBackgroundDesign(backgroundInfo, false);

            AsyncTasks.execute(() -> showSavedMessage(path));
        }
        ToolbarFlags.getInstance().setFlag1(true).setFlag4(true);

        // Reset is signalled before designChanged, in the same order applyColorItem uses.
        designViewModel.notifyReset();
        designViewModel.notifyDesignChanged();

        // Position 1 is selected on success and 0 on failure. Then the settings items are rebuilt
        // and that list is shown in place of the colour list.
        colorAdapter.setSelectedPosition(selectedPosition);
        updateItems();
        showDefaultAdapter();
    }
    
    private void onBackgroundPicked(Uri uri) {
        // Copies the picked content into the content directory with prefix bg and suffix .png and
        // delivers the stored path on the main thread. The subscription is tied to the view
        // lifecycle; copy errors are only logged.
        UriFileUtils.copyToContentDirAsync(requireContext(), uri, "bg", ".png")
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxAdapters.fromFlowable(getViewLifecycleOwner()))
                .subscribe(this::loadBackgroundImage, Timber::e);
    }

    /**
     * Registered in a field initializer, so registration happens when the fragment is constructed,
     * before it is created, as the Activity Result API requires.
     */
    public final ActivityResultLauncher<Void> pickImageLauncher = registerForActivityResult(
            new PickImageContract(), this::onBackgroundPicked);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, which is where designViewModel is obtained.
        backgroundInfo = designViewModel.getBackgroundInfo();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String bgPath = designManager.getBackgroundImage();
        Token customColor;

        // Only an empty stored path, which applyColorItem writes for a solid colour, yields a
        // CodedToken; a null or non-empty path selects the wildcard (image) slot.
        if (bgPath != null && bgPath.isEmpty()) {
            int code = designManager.getBackgroundColor();
            // White is what applyColorItem stores for code 0, so it is mapped back to 0 here: a
            // stored -1 gives CodedToken(0).
            if (code == Color.WHITE) code = Color.TRANSPARENT;
            customColor = new CodedToken(code, "Selected");
        } else {
            customColor = new WildcardToken();
        }
        
        //init color items
        colorAdapter = new ColorAdapter(requireContext());
        colorAdapter.setCurrentToken(customColor);
        colorAdapter.setOnItemClickListener(this::onColorItemClick);
        // On touch down, the parent is kept from intercepting while the list can still scroll
        // left, so horizontal swipes stay in this list; on release the parent may intercept again.
        recyclerView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: v.getParent().requestDisallowInterceptTouchEvent(v.canScrollHorizontally(-1)); break;
                case MotionEvent.ACTION_UP: v.getParent().requestDisallowInterceptTouchEvent(false); break;
            }
            // Returning false leaves scrolling and clicks to the RecyclerView itself.
            return false;
        });
        // With an image selected the settings list is filled now. Otherwise the colour list is
        // shown through a posted call, so that refreshColorAdapter reads the width of a laid-out
        // list.
        if (customColor instanceof WildcardToken) {
            updateItems();
        } else {
            recyclerView.post(this::refreshColorAdapter);
        }
    }

    @Override
    public List<BaseIcon> buildItems() {
        // super.onViewCreated calls this before colorAdapter exists, so that first call returns an
        // empty list.
        List<BaseIcon> items = new ArrayList<>();
        if (colorAdapter == null) return items;
        Token colorToken = colorAdapter.getCurrentToken();
        if (colorToken == null) return items;

        // A CodedToken of 0 keeps this default name and a light toggle.
        String currentName = getString(R.string.eb);
        boolean isLightToggle = true;
        boolean isBackgroundVisible = false;
        
        //update icons with current adapter data
        if (colorToken instanceof WildcardToken) {
            currentName = getString(R.string.c7);
            isLightToggle = ViewUtil.isLightColor(designManager.getBackgroundColor());
            isBackgroundVisible = true;
        } else if (colorToken instanceof CodedToken) {
            int code = ((CodedToken) colorToken).getCode();
            if (code != 0) {
                currentName = getString(R.string.c6);
                isLightToggle = ViewUtil.isLightColor(code);
            }
        }

        // Once blur has been chosen, the toggle shows the stored search-part setting instead of
        // the colour brightness.
        if (backgroundInfo.isBlurred()) isLightToggle = backgroundInfo.isSearchPartHidden(); 

        //add background item
        items.add(BaseIcon.newSimple(1).title(getString(R.string.ot))
                .summary(currentName).icon(ColorUtils.getDrawable(requireContext(), R.drawable.a5)).build());
        // Blur and opacity items are added only when the token is the wildcard, i.e. an image
        // background.
        if (!isBackgroundVisible) return items;

        //add blur toggle item
        items.add(BaseIcon.newToggle(3)
                .texts(getString(R.string.ra), getString(R.string.rb))
                .alternateTexts(getString(R.string.ra), getString(R.string.rc))
                .primary(isLightToggle).icon(ColorUtils.getDrawable(requireContext(), R.drawable.d0)).build());

        //add opacity item
        items.add(BaseIcon.newBadge(2)
                .title(getString(R.string.lj)).icon(ColorUtils.getDrawable(requireContext(), R.drawable.a6))
                .range(0, 80).value(backgroundInfo.getOpacity()).format("%d%%").build());
        
        return items;
    }

    @Override
    public void onItemClicked(BaseIcon changedItem, int position) {
        super.onItemClicked(changedItem, position);
        // Code 1 swaps in the colour list; codes 3 and 2 store blur or opacity and post
        // designChanged through setBackgroundDesign(…, true).
        switch (changedItem.getCode()) {
            case 1: //background
                refreshColorAdapter();
                break;
            case 3: //blur toggle
                backgroundInfo.setBlurred(true);
                // Any use of the toggle turns blur on; the toggle's primary state is stored as the
                // search-part flag.
                backgroundInfo.setSearchPartHidden(((ToggleIcon) changedItem).isPrimary());
                designViewModel.setBackgroundDesign(backgroundInfo, true);
                break;
            case 2: //opacity
                // Slider value in the 0 to 80 range set in buildItems.
                int opacity = ((BadgeIcon) changedItem).getProgress();
                backgroundInfo.setOpacity(opacity);
                designViewModel.setBackgroundDesign(backgroundInfo, true);
                break;
        }
    }

    public final void applyColorItem(Token colorToken, int position) {
        int code;
        //if is custom color
        if (colorToken instanceof WildcardToken) {
            try {
                // The picked image arrives in onBackgroundPicked; if no picker activity exists,
                // the error is only logged and nothing changes.
                pickImageLauncher.launch(null);
            } catch (ActivityNotFoundException e) {
                Timber.e(e);
            }
            return;
        }
        //ignore identical operation
        if (position == colorAdapter.getSelectedPosition()) return;

        //otherwise wildcard item is not selected.
        if (colorToken instanceof CodedToken) {
            code = ((CodedToken) colorToken).getCode();
            // Deletes any stored background images and sets the path to empty, which onViewCreated
            // later reads as a colour choice.
            BackgroundImages.deleteBackgroundImages(requireContext());

            designManager.setBackgroundImage("");
            // Code 0 is stored as white, matching the mapping in onViewCreated.
            designManager.setBackgroundColor(code == 0 ? Color.WHITE : code);
            backgroundInfo.setBlurred(false);
            backgroundInfo.setOpacity(0);
            ToolbarFlags.getInstance().setFlag1(true)
                    .setFlag4(true);
            designViewModel.setBackgroundDesign(backgroundInfo, false);
            designViewModel.notifyReset();
            designViewModel.notifyDesignChanged();

            // The new slot is selected only after the store writes; the colour list stays on
            // screen.
            colorAdapter.setSelectedPosition(position);
            updateItems();
        }
    }

    public final void refreshColorAdapter() {
        if (colorAdapter == null || recyclerView == null || recyclerView.getLayoutManager() == null) return;
        // Fits as many 56dp slots as the width allows, rounding up. At density 3, 56dp is 168px,
        // so a 1080px list gives ceil(6.43) = 7 per page; a zero width still yields 1.
        int itemNum = (int) Math.ceil((float) recyclerView.getWidth() / ViewUtil.dpToPx(requireContext(), 56f));
        ((LinearLayoutPagerManager) recyclerView.getLayoutManager()).setPageCount(Math.max(1, itemNum));
        recyclerView.setAdapter(colorAdapter);
        // Centres the selection where possible: with 7 per page and slot 10 selected, it scrolls
        // to 10 - 3 = 7; early slots clamp to 0.
        recyclerView.scrollToPosition(Math.max(0, colorAdapter.getSelectedPosition() - (itemNum / 2)));
    }

    private void onColorItemClick(View unusedView, int position) {
        applyColorItem(colorAdapter.getItem(position), position);
    }

    public final void showDefaultAdapter() {
        // Restores the five-per-page layout that BaseDesignFragment sets for the settings list.
        if (adapter == null || recyclerView == null || recyclerView.getLayoutManager() == null) return;
        ((LinearLayoutPagerManager) recyclerView.getLayoutManager()).setPageCount(5);
        recyclerView.setAdapter(adapter);
    }
}
