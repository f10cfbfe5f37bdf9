/*
 * Hooks WebView resource loading for views that have the request inspector injected. A fixed logo
 * URL is answered from an embedded PNG. Requests whose host has a DNS override are rebuilt from
 * the recorded JavaScript data and sent through ProxyWebClient. Everything else returns null so
 * the WebView loads it normally, and starting a new page untracks the view.
 */
package app.webview.intercept;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.webview.network.intercept.record.RequestRecorder;
import app.webview.network.intercept.record.WebRequestRecord;

import app.chrome.ChromeClientBase;
import app.tab.TabWebView;

import java.io.ByteArrayInputStream;

public class WebViewInterceptor extends ChromeClientBase {

    /**
     * Each interceptor has its own proxy client, but its resolver is the process-wide DnsCache, so
     * overrides set anywhere apply here.
     */
    public final ProxyWebClient proxyClient = new ProxyWebClient();
    public final RequestRecorder requestRecorder = RequestRecorder.getInstance();

    @Override
    public WebResourceResponse shouldInterceptRequest(TabWebView view, WebResourceRequest request,
                                                  String mimeType, String encoding) {
        // Untracked views skip all interception, including the logo replacement.
        if (!requestRecorder.isTracked(view) ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                request == null || request.getUrl() == null) {
            return null;
        }

        // 加载翻译平台的logo图片
        String url = request.getUrl().toString();
        if (url.equals("https://www.gstatic.com/images/branding/googlelogo/1x/googlelogo_color_68x28dp.png")) {
            // Embedded PNG served in place of the network fetch; it is decoded again on every
            // matching request.
            String img = "iVBORw0KGgoAAAANSUhEUgAAABwAAAAcCAYAAAByDd+UAAAD1UlEQVR4Ae2VA5wkRxTGe63Yts/XXbPMpXZ6kM6Fo9i2rbW9sT042xfbtj1aG1+qambOWMbv93vNqvf/3itJ/9tfbrDbYyDLcR+PGRMPSmMhSVGjAtpU8LeYgBxJih4RkIdltOZ70CDvFTQqmT6DQn8zKWM5bJUoBh12VpHn3w26M5i/5lVJW8CgQ5A5e+71qbrvfteT8sapWdtuSOCA7dkwrJnKO7CgK/u1dDQZU+FnIH5vZs6h/L3LnAYuxG8gBiE0Z5CZRkqDnInbsEBfQMvgAZtbGKTVlAqfSpp+V0mAw9g7cwFs9RnSaKhfzuCAEYXeA9Pm4vh0eI2kqZMF/d1APvxdr5z+C5UPaaD77ONVDzvcq06a7lUn/xKk+48Ni40dFOxjz5h4fu+cu63Wc9NE/LpzWnvnkSwDA1n8LaWJ67bX6pDw7knF+/Dn8uveTzkrB4kH1H2ZwNADWy54SxKzrvfZqJl4KRZt+YfBm05+/u308Tvx777MzC2/1LSEAerfNBQeKUbcX5GSepfHf4cXo4BXY9H+1G5l4vs8OTnSlha0XTSlqL34qIKm/BPyGouzC1vysgtactXC1iK1qPUG7fIvw6IQtdnsOpYl7dWzPK4Jz8YDL8Sj64WYk0KC0pMibfWFrZ9r9YChHDBWAKZK5lWAuQZQS7pAS9v34O3sHsQMDLgstgnPJQPPxwLLJQH8cW3gZwJY1idghtIe6Ivautl3fm+nxR37RIADKmnX8oTv8LzEShqDzxaNESV9f4kpZTWwvYIFX6gvbJnDfJq+oPUdtbhDZMe++805Tdvxdjk5iB7QpMEKaSYfQ/d8Fbs5bT+f/MwxO/Dvsse+9RhPTvy6/bILm++PZMqAb4SCIWrAy8K7ZA/t7kVTIT1zYrsy9ySkuS2LpLcuiNtQH8PtOEMt6WSlbOkyV4OX9DYh7oK34ga18KVnHHPNi09BptvSTOacBOKyfkDc1tMmP3nsAfITV+5FnKdlyG7D3Vn3PA81r6ffUNTHYM2NahG2H3CGwsJbU/Usuo3OZf0ydeEpYKA23SwHdDMdUFzWFuYBxWXrT517CmRPek/GQ0/DWNuL7Pwuy7qTZUBGc0Kb9yGPn7A9C/5s2vyToZthB5lmY/cQmExn7x4HUuedAMV9RK/usbKTRecNb94Dh3IjTstZDPyayM5tZSAbz7RHcVt+VFwnPkSePme/8HhEi1IO1eyetc833RP2fYnbMoU4baritE6S5x2zevd59tlYaaRsjMceL0GK2tg/IWykjQPl+y+I0xZqCfRRmnhAnZYgQH+l/W9/AH4pDMy/NkVJAAAAAElFTkSuQmCC";
            return new WebResourceResponse("image/png", "UTF-8",
                    new ByteArrayInputStream(Base64.decode(img, Base64.DEFAULT)));
        }

        // used by special host names
        if (proxyClient.isHostOverridden(url)) {
            // buildRecord merges the page-recorded body and headers for this exact URL, if any,
            // with the WebView's own request data.
            WebRequestRecord record = requestRecorder.buildRecord(request);
            if (record == null) {
                return null;
            }
            return proxyClient.fetchResponse(record);
        }

        return null;
    }

    @Override
    public void onPageStarted(TabWebView webView, String url, Bitmap icon) {
        // Tracking is dropped whenever a page starts loading, so this view is intercepted again
        // only after injectScript runs for it.
        requestRecorder.untrackView(webView);
    }
}
