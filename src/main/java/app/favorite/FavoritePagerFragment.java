/*
 * Shows a bottom-anchored two-page ViewPager2 over a tinted backdrop that closes on tap. Page 0 is
 * the favorites grid and page 1 is the edit page. Swiping is disabled, so pages change only
 * through the shared FavoriteViewModel: its count selects the page, and any changed value closes
 * the modal. onCreate switches the window to adjust-pan and saves the old soft-input mode, which
 * onDestroy restores. The pager height comes from the "height" argument or the screen height,
 * clamped, and may animate into its range.
 */
package app.favorite;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.lifecycle.ViewModelProvider;

import app.builder.ViewAnchor;
import app.ui.fragment.ModalFragment;
import app.ui.util.ColorUtils;
import app.ui.util.DrawableUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;
import app.util.AppUtils;

import mark.viaa.gp.R;

public class FavoritePagerFragment extends ModalFragment {
  public ViewPager2 pager;
  /**
   * The window's soft-input mode before this fragment changed it; it is restored on destroy.
   */
  public int softInputMode;
  public FavoriteViewModel viewModel;

  /**
   * A count of 0 is stored by onViewCreated as the view model's pass count, which ResultsFragment
   * uses as a minimum column count. A height of 0 makes updatePagerHeight use its screen-based
   * default.
   */
  public static Bundle createArguments(int passCount, int height) {
    Bundle bundle = new Bundle();
    bundle.putInt("count", passCount);
    bundle.putInt("height", height);
    return bundle;
  }

  private void onCloseClick(View view) {
    getParentFragmentManager().popBackStack();
  }

  /**
   * Tapping the backdrop outside the pager closes the modal.
   */
  private void setupBackground(FrameLayout frameLayout) {
    frameLayout.setOnClickListener(this::onCloseClick);
  }

  /**
   * The count value is the page index: 0 for the list, 1 for the edit page.
   */
  private void onCountChanged(Integer integer) {
    pager.setCurrentItem(integer, true);
  }

  /**
   * The value is ignored; any emission posts "favoriteChanged" and closes through the back action.
   */
  private void onFavoriteChanged(Boolean favoriteChanged) {
    getActivity().getSupportFragmentManager()
      .setFragmentResult("favoriteChanged", new Bundle());
    getActivity().onBackPressed();
  }

  private void updateHeight(ViewGroup.LayoutParams layoutParams, ValueAnimator valueAnimator) {
    layoutParams.height = (int) valueAnimator.getAnimatedValue();
    pager.setLayoutParams(layoutParams);
  }

  /**
   * The duration grows with distance: |from - to| / 512 * 100 + 80 ms. Example: 300 to 428 px
   * gives 128 / 512 * 100 + 80 = 105 ms. The same LayoutParams object is updated on each frame.
   */
  private void animateHeight(int fromHeight, int toHeight) {
    ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
    ValueAnimator valueAnimator = ValueAnimator.ofInt(fromHeight, toHeight);
    valueAnimator.setDuration((long) (Math.abs(fromHeight - toHeight) / 512F * 100F + 80F));
    valueAnimator.setInterpolator(PathInterpolatorCompat.create(0.2F, 0.2F, 0.8F, 0.8F));
    valueAnimator.addUpdateListener(valueAnimator1 -> updateHeight(layoutParams, valueAnimator1));
    valueAnimator.start();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    FrameLayout frameLayout = new ViewAnchor<>(
      new FrameLayout(requireContext()),
      new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT
      )
    )
      .setBackgroundColor(ColorUtils.getColor(requireContext(), R.color.a_))
      .apply(this::setupBackground)
      .getView();
    pager = (ViewPager2) new ViewAnchor<>(
      new ViewPager2(requireContext()),
      new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        ViewUtil.dpToPx(requireContext(), 300F)
      )
    )
      .setGravity(Gravity.BOTTOM)
      .getView();
    frameLayout.addView(pager);
    return frameLayout;
  }

  @Override
  public void onDestroy() {
    // Posted on every destroy, so listeners hear of a close even when onFavoriteChanged already
    // posted.
    getActivity().getSupportFragmentManager()
      .setFragmentResult("favoriteChanged", new Bundle());
    if (softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED) {
      Window window = getActivity().getWindow();
      if (window != null) {
        window.setSoftInputMode(softInputMode);
      }
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    AppUtils.hideKeyboard(pager);
    super.onPause();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Set before the adapter creates its pages, so ResultsFragment sees the pass count when it
    // first sizes its columns.
    if (getArguments() != null) {
      viewModel.setPassCount(getArguments().getInt("count", 0));
    }
    updatePagerHeight();
    // A listener makes the pager consume its own taps, so they don't reach the backdrop's close
    // listener.
    pager.setOnClickListener((newView) -> {
      // Ignore.
    });
    pager.setUserInputEnabled(false);
    pager.setAdapter(new PagerAdapter(getChildFragmentManager(), getLifecycle()));
    // Moves to page 1 and back to page 0 without animation, leaving the list showing.
    pager.setCurrentItem(1, false);
    pager.setCurrentItem(0, false);
    ViewUtil.setBackgroundCompat(pager, DrawableUtils.createBackground(requireContext(), true));
    viewModel.count.observe(getViewLifecycleOwner(), this::onCountChanged);
    viewModel.changed.observe(getViewLifecycleOwner(), this::onFavoriteChanged);
  }

  /**
   * avWidth holds the screen height. The default target is half of it plus the theme dimension,
   * and the result is clamped to at least that dimension plus 168 dp and at most 3/5 of the screen
   * plus the dimension. A target in range, or one clamped by more than 96 dp, is applied at once.
   * A small overshoot is shown first and then animated to the clamped value after 100 ms. Example:
   * screen 2000, dimension 100, density 2 gives a maximum of 1300; a target of 1400 is 100 px
   * over, under 192, so it animates 1400 to 1300.
   */
  public final void updatePagerHeight() {
    ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();

    int target = 0;
    if (getArguments() != null) {
      target = getArguments().getInt("height", 0);
    }
    int avWidth = ViewUtil.getScreenHeight(requireContext());
    if (target == 0) {
      target = (avWidth / 2) + ThemeUtils.getThemeDimension(requireContext(), R.dimen.b0);
    }
    final int max = avWidth * 3 / 5 + ThemeUtils.getThemeDimension(requireContext(), R.dimen.b0);
    final int min = ThemeUtils.getThemeDimension(requireContext(), R.dimen.b0) + ViewUtil.dpToPx(requireContext(), 168F);
    int result = Math.min(Math.max(target, min), max);

    if (result == target ||
      Math.abs(result - target) > ViewUtil.dpToPx(requireContext(), 96F)) {
      layoutParams.height = result;
      pager.setLayoutParams(layoutParams);
    } else {
      layoutParams.height = target;
      pager.setLayoutParams(layoutParams);
      int finalTarget = target;
      pager.postDelayed(() -> animateHeight(finalTarget, result), 100L);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Dropping the arguments makes updatePagerHeight use the screen-based default for the new
    // orientation.
    if (getArguments() != null) {
      getArguments().clear();
    }
    super.onConfigurationChanged(newConfig);
    if (pager != null) {
      updatePagerHeight();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The view model is scoped to this fragment. Both pages get it through getParentFragment(), so they share
    // state.
    viewModel = new ViewModelProvider(this).get(FavoriteViewModel.class);
    // Pan the window instead of resizing it for the soft keyboard.
    Window window = getActivity().getWindow();
    if (window != null) {
      // Saved here so onDestroy can put it back.
      softInputMode = window.getAttributes().softInputMode;
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
  }

  /**
   * Maps position 0 to ResultsFragment and position 1 to ProfileEditFragment. Pages are created
   * through this fragment's child manager and lifecycle.
   */
  public static class PagerAdapter extends FragmentStateAdapter {
    public final int[] pageTypes = {0, 1};

    public PagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
      super(fragmentManager, lifecycle);
    }

    @Override
    public Fragment createFragment(int position) {
      if (pageTypes[position] != 0) {
        return new ProfileEditFragment();
      }
      return new ResultsFragment();
    }

    @Override
    public int getItemCount() {
      return pageTypes.length;
    }
  }
}
