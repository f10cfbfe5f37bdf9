/*
 * Shows one web page, passed in as arguments, above a full-width bottom button that acts as Back.
 * createArgs builds the Bundle that onViewCreated reads, and without a non-empty url the fragment
 * pops itself off the back stack. The titleBar field links onConfigureTitleBar, which stores the
 * bar, to onViewCreated, which sets the page title on it.
 */
package app.ui.consent;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valmeno.support.widget.TitleBar;

import app.builder.ViewAnchor;
import app.ui.fragment.ToolbarFragment;
import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;
import app.util.TitleBarUtils;

import mark.viaa.gp.R;

public class WebPageFragment extends ToolbarFragment {

    public WebView webView;
    /**
     * Stored by onConfigureTitleBar, and onViewCreated sets the page title on it.
     */
    public TitleBar titleBar;

    private void onBackClicked(View backButton) {
        goBack();
    }

    private void styleBackButton(TextView backButton) {
        backButton.setText(android.R.string.ok);
        backButton.setTextColor(ColorUtils.getColor(requireContext(), R.color.v));
        backButton.setGravity(Gravity.CENTER);
        backButton.setTypeface(Typeface.DEFAULT_BOLD);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeUtils.getThemeDimension(requireContext(), R.dimen.a5));
        backButton.setOnClickListener(this::onBackClicked);
    }

    /**
     * The keys "title" and "url" must match the ones onViewCreated reads.
     */
    public static Bundle createArgs(String url, String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        return args;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The web view fills the frame but keeps a 48 dp bottom margin, the same height as the
        // back button pinned with Gravity.BOTTOM, so the page never sits under the button.
        webView = new ViewAnchor<>(new WebView(requireContext()), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .setBottomMargin(ViewUtil.dpToPx(requireContext(), 48.0F))
                .getView();

        TextView backButton = new ViewAnchor<>(
                new TextView(requireContext()),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(requireContext(), 48.0F), Gravity.BOTTOM))
                .setBackgroundResource(R.drawable.s)
                .apply(this::styleBackButton).getView();

        // The children are added in order, so the back button is drawn above the web view.
        FrameLayout layout = new ViewAnchor<>(new FrameLayout(requireContext()), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)).getView();

        layout.addView(webView);
        layout.addView(backButton);

        return layout;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final String url = getArguments() == null ? null : getArguments().getString("url");
        if (url == null || url.isEmpty()) {
            // Leaves the screen rather than showing a page with nothing loaded.
            getParentFragmentManager().popBackStack();
            return;
        }

        webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        // setScrollBarSize exists only from API 29 (Q) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webView.setScrollBarSize(ThemeUtils.getThemeDimension(requireContext(), R.dimen.a2));
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(false);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.setHorizontalScrollBarEnabled(false);
        webView.loadUrl(url);

        // When there is no arguments Bundle, a string resource is used as the title.
        final String title = getArguments() == null ? getString(R.string.t1) : getArguments().getString("title");
        TitleBarUtils.setTitle(titleBar, title);
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        this.titleBar = titleBar;
    }

    public final void goBack() {
        // Delegates to the activity's back handling, so the bottom button and the system back key
        // behave alike.
        getActivity().onBackPressed();
    }
}
