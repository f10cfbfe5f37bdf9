/*
 * Shows a non-interactive preview of a web page in a scaled, rounded WebView, with a tab bar that
 * slides a panel up or down to host one of five design fragments. The page URL comes from the
 * string AvatarColors.load emits, and any request ending in homepage.css is answered from a local
 * file. LiveData events from the fragment-scoped DesignViewModel trigger a reload, a background
 * rebuild, a cache clear or a panel close. The WebView background is a solid color or an image
 * decoded off the main thread, with a black dim layer on top whose alpha comes from settings and
 * the design opacity. Window bar colors are saved before onViewCreated darkens them and are put
 * back in onDestroyView.
 */
package app.design;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;

import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.valmeno.support.widget.TitleBar;

import app.ui.util.DrawableUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;

import app.settings2.SettingsStore2;
import app.settings2.ToolbarFlags;
import app.di.AppAccessors;

import app.design.ui.BackgroundFragment;
import app.design.ui.CustomDesignFragment;
import app.design.ui.LogoDesignFragment;
import app.design.ui.SearchBarDesignFragment;
import app.design.ui.SizeDesignFragment;

import app.ui.fragment.ToolbarFragment;
import app.view.rx.RxAdapters;
import app.util.BitmapUtils;
import app.util.TitleBarUtils;

import app.web.url.WebViewReleaser;
import cache.ClickListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;

import app.ui.homepage.AvatarColors;

import mark.viaa.gp.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;
import androidx.core.view.animation.PathInterpolatorCompat;
import autodispose2.AutoDispose;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class HomeFragment extends ToolbarFragment {
  public DesignViewModel designViewModel;
  /**
   * Opaque dark gray used for the status bar, navigation bar, root layout and title bar, so the
   * white title content set in onConfigureTitleBar stays readable.
   */
  public final int defaultColor = 0xFF222222;
  /**
   * Base layer of the WebView background; null until applyBackground sets a color or a decoded
   * image.
   */
  public Drawable backgroundDrawable = null;
  /**
   * Alpha last used by applyOverlay, with -1 meaning none; anything that replaces
   * backgroundDrawable must reset it to -1, or applyOverlay returns early and keeps the old layer.
   */
  public int lastOverlayAlpha = -1;

  public FrameLayout webContainer;
  public RadioGroup radioGroup;
  public FrameLayout panelContainer;
  public WebView webView;

  /**
   * Bar state captured by saveWindowStyle before this fragment recolors the bars, and written back
   * by restoreWindowStyle.
   */
  public int savedSystemUiVisibility;
  public int savedStatusBarColor;
  public int savedNavigationBarColor;

  /**
   * Id of the open design tab, or -1 while the panel is closed; the tab click listener compares
   * against it to toggle a tab off.
   */
  public int selectedId = -1;

  public SettingsStore2 settingsStore;

  /**
   * Receives the string AvatarColors.load emits once the view is set up.
   */
  private void loadHomepageUrl(String url) {
    webView.loadUrl(url);
  }

  private void onDesignChanged(Boolean changed) {
    refreshHomepage();
  }

  private void onResetSignal(Void aVoid) {
    applyBackground();
  }

  private void onBackgroundChanged(Boolean changed) {
    // Only the in-memory cache is cleared; false keeps disk files.
    webView.clearCache(false);
  }

  private void onIconChanged(Boolean changed) {
    selectTab(-1);
  }

  /**
   * The emitted string is ignored; only the current page is reloaded.
   */
  private void reloadWebView(String url) {
    webView.reload();
  }

  /**
   * End action of the slide-down animation: the panel is hidden only after it has moved out, and
   * the tab bar gets its standalone background back.
   */
  private void onPanelHidden() {
    ViewUtil.setBackgroundCompat(radioGroup, DrawableUtils.createBackground(requireContext(), true));
    panelContainer.setVisibility(View.GONE);
  }

  private void onPanelShowing() {
    panelContainer.setVisibility(View.VISIBLE);
  }

  private void onPanelShown() {
    // Runs when the slide-up animation ends, swapping the tab bar to the joined background.
    ViewUtil.setBackgroundCompat(radioGroup, DrawableUtils.createJoinedBackground(requireContext()));
  }

  @Override public void onDestroy() {
    ToolbarFlags.getInstance().setFlag1(true);
    // The WebView is detached from its container before WebViewReleaser destroys it, and the field
    // is nulled so applyBackground and applyOverlay return early if they run afterwards.
    webContainer.removeAllViews();
    WebViewReleaser.destroyWebView(webView);
    webView = null;
    super.onDestroy();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    restoreWindowStyle();
  }

  public final void refreshHomepage() {
    // The overlay is refreshed first so a new opacity shows at once; the reload waits for
    // AvatarColors.load, and the subscription is disposed with the fragment's lifecycle.
    applyOverlay();
    AvatarColors.load(requireContext())
        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
        .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
        .subscribe(this::reloadWebView, Timber::e);
  }

  public final void restoreWindowStyle() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

    final Window window = getActivity().getWindow();
    if (window == null) return;

    window.getDecorView().setSystemUiVisibility(savedSystemUiVisibility);
    window.setStatusBarColor(savedStatusBarColor);
    window.setNavigationBarColor(savedNavigationBarColor);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      window.setNavigationBarDividerColor(savedNavigationBarColor);
    }
  }

  /**
   * Must run before onViewCreated recolors the bars, or restoreWindowStyle would write back
   * defaultColor instead of the earlier values.
   */
  public final void saveWindowStyle() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

    final Window window = getActivity().getWindow();
    final View decorView = window.getDecorView();

    savedSystemUiVisibility = decorView.getSystemUiVisibility();
    savedStatusBarColor = window.getStatusBarColor();
    savedNavigationBarColor = window.getNavigationBarColor();
  }

  public final void selectTab(int viewId) {
    // -1 closes the panel: it slides down by its own height and onPanelHidden hides it; if it is
    // already hidden only selectedId is cleared.
    if (viewId == -1) {
      if (panelContainer.getVisibility() == View.VISIBLE) {
        // The control points (0.2, 0.2) and (0.8, 0.8) lie on the diagonal, so the curve's x and y
        // are equal everywhere and the timing is linear.
        ViewCompat.animate(panelContainer)
            .translationY(panelContainer.getHeight())
            .withEndAction(this::onPanelHidden)
            .setDuration(200)
            .setInterpolator(PathInterpolatorCompat.create(0.2f, 0.2f, 0.8f, 0.8f))
            .start();
      }
      selectedId = viewId;
      return;
    } else if (panelContainer.getVisibility() == View.GONE) {
      ViewCompat.animate(panelContainer)
          .translationY(0)
          .withStartAction(this::onPanelShowing)
          .withEndAction(this::onPanelShown)
          .setDuration(200)
          .setInterpolator(PathInterpolatorCompat.create(0.2f, 0.2f, 0.8f, 0.8f))
          .start();
    }
    final Class fragment;
    if (viewId == R.id.cx) {
      fragment = LogoDesignFragment.class;
    } else if (viewId == R.id.cv) {
      fragment = BackgroundFragment.class;
    } else if (viewId == R.id.cw) {
      fragment = SizeDesignFragment.class;
    } else if (viewId == R.id.cy) {
      fragment = SearchBarDesignFragment.class;
    } else if (viewId == R.id.cu) {
      fragment = CustomDesignFragment.class;
    } else {
      fragment = null;
    }

    // An id not in the list returns here with selectedId unchanged, though the panel may already
    // be animating open.
    if (fragment == null) return;

    selectedId = viewId;

    // The chosen fragment replaces whatever is in R.id.bg, which is panelContainer itself.
    getChildFragmentManager()
        .beginTransaction()
        .replace(R.id.bg, fragment, null, null)
        .commit();
  }

  /**
   * Receives the decoded image; the -1 reset makes applyOverlay rebuild the layer even when the
   * dim alpha is unchanged.
   */
  private void setBackgroundDrawable(final BitmapDrawable drawable) {
    backgroundDrawable = drawable;
    lastOverlayAlpha = -1;
    applyOverlay();
  }

  /**
   * An image path pointing to an existing file wins; otherwise the stored color is used, with -1
   * meaning the theme color.
   */
  public final void applyBackground() {
    if (webView == null) return;

    final String backgroundPath = settingsStore.getBackgroundImage();
    final File backgroundFile =
        backgroundPath == null || backgroundPath.isEmpty() ? null : new File(backgroundPath);

    if (backgroundFile == null || !backgroundFile.exists()) {
      int backgroundColor = settingsStore.getBackgroundColor();
      if (backgroundColor == -1) {
        backgroundColor = ThemeUtils.getThemeColor(requireContext(), R.attr.z);
      }
      backgroundDrawable = new ColorDrawable(backgroundColor);
      lastOverlayAlpha = -1;
      applyOverlay();
    } else {
      // Reads the WebView's size for sampled decoding, which is why onViewCreated posts this call
      // to run after layout.
      final int viewHeight = webView.getHeight();
      final int viewWidth = webView.getWidth();
      // Decoding runs on the io scheduler and the drawable arrives on the main thread; a null
      // bitmap makes the callable return null, which completes the Maybe without a value, so the
      // previous background stays.
      Maybe.fromCallable(() -> {
            final Bitmap bitmap = BitmapUtils.decodeSampled(backgroundPath, viewWidth, viewHeight);
            return bitmap == null ? null : new BitmapDrawable(bitmap);
          })
          .subscribeOn(Schedulers.io())
          .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
          .to(RxAdapters.fromFlowable(getViewLifecycleOwner()))
          .subscribe(this::setBackgroundDrawable, Timber::e);
    }
  }

  /**
   * Builds the WebView background as the base drawable with a black layer on top, or just the
   * theme color while no base exists.
   */
  public final void applyOverlay() {
    if (webView == null) return;
    final Drawable backgroundLayer;
    if (backgroundDrawable == null) {
      backgroundLayer = new ColorDrawable(ThemeUtils.getThemeColor(requireContext(), R.attr.z));
      ViewCompat.setBackground(webView, backgroundLayer);
    } else {
      // Dim is a percent from 0 to 100: 50 (light backgrounds) or 25 in night mode, or the
      // design's dim percent if that is higher, so 25 gives alpha 63.
      final int overlayAlpha = ViewUtil.isLightColor(settingsStore.getBackgroundColor()) ? 50 : 25;
      // Night mode contributes its default dim and the design opacity wins when higher; outside
      // night mode only the opacity counts. For example, a light color at night with opacity 30
      // gives max(50, 30) = 50, so alpha 127.
      final int alpha = Math.max(settingsStore.isNightMode() ? overlayAlpha : 0,
          designViewModel.getBackgroundInfo().getOpacity());
      // Skips rebuilding when the dim is unchanged, keeping the existing LayerDrawable.
      if (lastOverlayAlpha == alpha) {
        return;
      }
      lastOverlayAlpha = alpha;
      // Alpha 0 still adds a fully transparent layer over the base.
      final Drawable overlayDrawable = new ColorDrawable(Color.argb((int) (255 * (alpha / 100F)), 0, 0, 0));
      Drawable[] layers = {backgroundDrawable, overlayDrawable};
      backgroundLayer = new LayerDrawable(layers);
      ViewCompat.setBackground(webView, backgroundLayer);
    }
  }

  @Override
  public void onViewCreated(View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Saved first, so restoreWindowStyle later puts back the bar state from before the dark colors
    // below.
    saveWindowStyle();
    ViewUtil.applyStatusBarColor(getActivity(), defaultColor);
    ViewUtil.applyNavBarColor(getActivity(), defaultColor);
    ViewUtil.setBackgroundCompat(rootLayout, new ColorDrawable(defaultColor));
    webContainer = view.findViewById(R.id.bf);
    panelContainer = view.findViewById(R.id.bg);
    radioGroup = view.findViewById(R.id.cz);
    // selectedId keeps its value while the fragment instance lives, so a recreated view checks the
    // last tab again; -1 clears the selection.
    radioGroup.check(selectedId);
    ViewUtil.setBackgroundCompat(radioGroup, DrawableUtils.createBackground(requireContext(), true));
    ViewUtil.setBackgroundCompat(panelContainer, DrawableUtils.createBackground(requireContext(), true));

    final int childCount = radioGroup.getChildCount();
    for (int i = 0; i < childCount; i++) {
      // Tapping the open tab closes the panel and clears the check; any other tab opens its
      // fragment.
      radioGroup.getChildAt(i).setOnClickListener(new ClickListener() {
        @Override
        public void onClicked(final View v) {
          if (selectedId == v.getId()) {
            selectTab(-1);
            radioGroup.clearCheck();
          } else {
            selectTab(v.getId());
            radioGroup.check(v.getId());
          }
        }
      });
    }

    // Created before the observers below, since their handlers use webView.
    setupWebView();

    AvatarColors.load(requireContext())
        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
        .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
        .subscribe(this::loadHomepageUrl, Timber::e);

    // Observed with the view lifecycle, so these callbacks stop with the view while webView itself
    // lives until onDestroy.
    designViewModel.designChangedLive.observe(getViewLifecycleOwner(), this::onDesignChanged);
    designViewModel.resetSignalLive.observe(getViewLifecycleOwner(), this::onResetSignal);
    designViewModel.backgroundChangedLive.observe(getViewLifecycleOwner(), this::onBackgroundChanged);
    designViewModel.iconChangedLive.observe(getViewLifecycleOwner(), this::onIconChanged);

    // Posted so it runs after the WebView is laid out and has a size to decode the image to.
    webView.post(this::applyBackground);
  }

  @Override
  public View createContentView(final LayoutInflater inflater, final ViewGroup container) {
    return inflater.inflate(R.layout.q, container, false);
  }

  @Override
  public void onConfigureTitleBar(final TitleBar titleBar) {
    super.onConfigureTitleBar(titleBar);
    TitleBarUtils.setTitleRes(titleBar, R.string.oc);
    titleBar.setBackgroundColor(defaultColor);
    // White title text and icons on the defaultColor bar.
    titleBar.setContentColor(0xFFFFFFFF);
  }

  /**
   * Serves homepage.css from the app's files directory; when the file is missing the exception is
   * printed and null is returned, which lets the WebView load the request normally. The open
   * stream is handed to the WebView to read.
   */
  public final WebResourceResponse createCssResponse() {
    WebResourceResponse cssResponse = null;
    try {
      final String pathToCss = new File(requireContext().getFilesDir(), "homepage.css").getAbsolutePath();
      cssResponse = new WebResourceResponse("text/css", "UTF-8",
          new BufferedInputStream(new FileInputStream(pathToCss)));
      // Response headers can only be set on Lollipop and later; no-cache makes each load read the
      // file again.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        final Map<String, String> responseHeaders = new HashMap<>();
        responseHeaders.put("Cache-Control", "no-cache");
        responseHeaders.put("Access-Control-Allow-Origin", "*");
        responseHeaders.put("Content-Type", "text/css");
        cssResponse.setResponseHeaders(responseHeaders);
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    return cssResponse;
  }

  @SuppressLint({ "ClickableViewAccessibility", "SetJavaScriptEnabled" })
  public final void setupWebView() {
    webView = new WebView(requireContext());
    webContainer.addView(webView);
    // Consumes every touch so the preview cannot be scrolled or clicked.
    webView.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(final View v, final MotionEvent event) {
        return true;
      }
    });
    webView.setHorizontalScrollBarEnabled(false);
    webView.setVerticalScrollBarEnabled(false);
    webView.setBackgroundColor(Color.TRANSPARENT);
    webView.setScaleX(0.95f);
    webView.setScaleY(0.95f);
    webView.setClickable(false);
    webView.setFocusable(false);
    final WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    // Every load bypasses the cache, so design changes show after a reload.
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webSettings.setAllowContentAccess(true);
    webSettings.setAllowFileAccess(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      webSettings.setAllowFileAccessFromFileURLs(true);
    }
    // Both overloads intercept any URL ending in homepage.css: the request form is called on
    // Lollipop and later, the string form on older versions, and other requests return null and
    // load normally.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public WebResourceResponse shouldInterceptRequest(final WebView view,
          final WebResourceRequest request) {
        if (request.getUrl().toString().endsWith("homepage.css")) {
          return createCssResponse();
        }
        return null;
      }

      @Override
      public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
        if (url == null) return null;
        if (url.endsWith("homepage.css")) {
          return createCssResponse();
        }
        return null;
      }
    });
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Rounds the WebView corners; clipToOutline makes content and background follow the rounded
      // rect.
      webView.setOutlineProvider(new ViewOutlineProvider() {
        @Override public void getOutline(final View view, final Outline outline) {
          outline.setRoundRect(
              0, 0, view.getWidth(), view.getHeight(),
              ThemeUtils.getThemeDimension(requireContext(), R.dimen.ab)
          );
        }
      });
      webView.setClipToOutline(true);
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Scoped to this fragment, so the ViewModel lives as long as it does.
    designViewModel = new ViewModelProvider(this).get(DesignViewModel.class);
    settingsStore = AppAccessors.getAppSettingsAccess();
    ToolbarFlags.getInstance()
        .setFlag1(true)
        .setFlag4(true);
  }
}
