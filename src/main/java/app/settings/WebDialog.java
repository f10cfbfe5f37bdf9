/*
 * Shows one web page in a dialog fragment. newInstance packs the URL and title into arguments.
 * onCreateView builds a RelativeLayout holding a WebView above a full-width close button, and
 * onViewCreated loads the URL or pops the back stack when none was given. onResume centers the
 * window and limits its width. onPause and onResume forward to the WebView, and onDestroyView
 * destroys it.
 */
package app.settings;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.ResponsiveDialogFragment;
import app.builder.ViewBuilderImpl;
import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;

import mark.viaa.gp.R;

public class WebDialog extends ResponsiveDialogFragment {
    /**
     * Created in onCreateView and set to null in onDestroyView after being destroyed.
     */
    public WebView webView;

    public WebDialog() {
    }

    /**
     * onViewCreated reads back the "url" key; a null or empty url makes the dialog leave instead
     * of loading.
     */
    public static Bundle buildArguments(String url, String title) {
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("url", url);
        return arguments;
    }

    public static WebDialog newInstance(String url, String title) {
        Bundle arguments = buildArguments(url, title);
        WebDialog fragment = new WebDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed and dropped before the base class tears down the view, and the
        // null check keeps a second call harmless.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // setCanceledOnTouchOutside(false) with setCancelable(true) means a tap outside does not
        // close the dialog, while back and the button still do.
        super.onResume();
        webView.onResume();

        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.gravity = Gravity.CENTER;

        // The width is the smaller of 95% of getMinScreenSize and 400dp. Example: 1080px at
        // density 3 gives 1026px against 1200px, so the width is 1026; the height wraps the
        // content.
        double minScreenSize = (double) ViewUtil.getMinScreenSize(requireContext());
        attrs.width = Math.min((int) (minScreenSize * 0.95), ViewUtil.dpToPx(requireContext(), 400.0F));
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attrs);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing bundle, a null url or an empty url pops the parent back stack instead of
        // loading.
        String url = getArguments() == null ? null : getArguments().getString("url");
        boolean empty = url == null || url.isEmpty();
        if (empty) {
            getParentFragmentManager().popBackStack();
            return;
        }

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // The scroll bar size is set only from Jelly Bean on, using a theme dimension.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.setScrollBarSize(ThemeUtils.getThemeDimension(requireContext(), R.dimen.a2));
        }

        WebSettings settings = webView.getSettings();
        // Default caching and no overview zoom-out; overscroll and the horizontal scroll bar are
        // turned off before the page loads.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setHorizontalScrollBarEnabled(false);
        webView.loadUrl(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Web content
        webView = (WebView) new ViewBuilderImpl<>(new WebView(requireContext()))
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setMargin(0, 14, 0, 48, 1)
                .setCallback(this::sizeWebView)
                .build();

// Close button
        TextView button = (TextView) new ViewBuilderImpl<>(new TextView(requireContext()))
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(48, 1)
                .setBackground(ColorUtils.getDrawable(requireContext(), R.drawable.s))
                .setCallback(this::styleCloseButton)
                .build();

// RelativeLayout container
        RelativeLayout container_layout = (RelativeLayout) new ViewBuilderImpl<>(new RelativeLayout(requireContext()))
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setCallback(this::sizeContainer)
                .build();

        container_layout.addView(webView);
        container_layout.addView(button);

// Set button to bottom of relative layout
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(button.getLayoutParams());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        button.setLayoutParams(params);

        return container_layout;
    }
    private void styleCloseButton(TextView button) {
        button.setText(android.R.string.ok);
        button.setTextColor(ColorUtils.getColor(requireContext(), R.color.v));
        button.setGravity(Gravity.CENTER);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        // The text size is applied in raw pixels from the theme dimension.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeUtils.getThemeDimension(requireContext(), R.dimen.a5));
        button.setOnClickListener(this::onCloseClick);
    }

    private void sizeContainer(RelativeLayout container) {
        // The container and the WebView share the same 156dp minimum height, so the dialog keeps
        // some height while the page is still empty.
        container.setMinimumHeight(ViewUtil.dpToPx(requireContext(), 156.0F));
    }

    /**
     * Closes the dialog, which then runs onDestroyView and destroys the WebView.
     */
    private void onCloseClick(View view) { dismiss(); }

    private void sizeWebView(WebView view) {
        view.setMinimumHeight(ViewUtil.dpToPx(requireContext(), 156.0F));
    }
}
