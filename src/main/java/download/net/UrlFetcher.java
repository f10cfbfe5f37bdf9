/*
 * Opens an HTTP connection to a URL on whatever thread runs it, follows redirects by hand and
 * reports every stage to one FetchListener. Each attempt sets timeouts, identity encoding, cookies
 * from the Android CookieManager, an optional Range header and a custom TLS socket factory, then
 * calls onConnected before reading the response code. A redirect updates the url field and calls
 * onRedirect. A final response goes to onResponse, an IOException goes to onError, and five
 * attempts without a final response end in onComplete. Every connection is disconnected when its
 * attempt ends, so onResponse must read the body before it returns.
 */
package download.net;

import android.webkit.CookieManager;

import app.log.Logger2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class UrlFetcher implements Runnable {
    public static final String TAG = UrlFetcher.class.getSimpleName();
    public int connectTimeout = 20000;
    public FetchListener listener;
    public int readTimeout = 20000;
    /**
     * Only when this is true does a chunked response without Content-Length trigger a retry with a
     * Range header.
     */
    public boolean followRedirects = false;
    public URL url;


    public UrlFetcher(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    public void setFollowRedirects(boolean value) {
        followRedirects = value;
    }

    public void setListener(FetchListener listener) {
        this.listener = listener;
    }

    public void run() {
        // Counts every attempt that loops, whether a redirect or a retry, and caps the loop at
        // five.
        int redirs = 0;
        // Set after a chunked response without Content-Length; the next attempt sends a Range header
        boolean getMethod = false;

        while (redirs < 5) {
            HttpURLConnection conn = null;
            try {
                Logger2.debug(TAG, "request url: %s", this.url);
                conn = (HttpURLConnection) this.url.openConnection();
                // Redirects are handled by the loop below, so each hop goes through the listener
                // and counts toward the cap.
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(this.connectTimeout);
                conn.setReadTimeout(this.readTimeout);
                conn.setRequestProperty("Accept-Encoding", "identity");
                // If the cookie lookup fails, the error is swallowed and the request goes without
                // cookies.
                try {
                    String cookies = CookieManager.getInstance().getCookie(this.url.toString());
                    if (cookies != null) {
                        conn.setRequestProperty("Cookie", cookies);
                    }
                } catch (Exception e) {
                }
                if (getMethod) {
                    conn.setRequestProperty("Range", "bytes=0-");
                }
                if (conn instanceof HttpsURLConnection) {
                    // If the factory cannot be built, the error is logged and the connection keeps
                    // its default factory.
                    try {
                        ((HttpsURLConnection) conn).setSSLSocketFactory(SslSocketFactories.create());
                    } catch (Exception e) {
                        Logger2.error(TAG, e.getMessage(), e);
                    }
                }
                if (this.listener != null) {
                    // This runs before getResponseCode sends the request, so the listener can
                    // still add request headers.
                    this.listener.onConnected(conn);
                }
                int status = conn.getResponseCode();
                switch (status) {
                    case 301 /*301*/:
                    case 302 /*302*/:
                    case 303 /*303*/:
                    case 307 /*307*/:
                    case 308 /*308*/:
                        URL nextUrl = new URL(this.url, conn.getHeaderField("Location"));
                        this.url = nextUrl;
                        if (this.listener != null) {
                            // 301 and 308 are reported as permanent; 302, 303 and 307 as
                            // temporary.
                            this.listener.onRedirect(this.url.toString(), status == 301 || status == 308);
                        }
                        redirs++;
                        break;
                    default:
                        boolean chunked;
                        if (getMethod) {
                            // Example: a 416 reply to the Range retry clears getMethod, and the
                            // loop tries once more without the header.
                            if (!(status == 200 || status == 206)) {
                                // Range request refused: retry without the Range header
                                redirs++;
                                getMethod = false;
                                break;
                            }
                        } else if (this.followRedirects) {
                            if (conn.getHeaderField("Content-Length") == null) {
                                chunked = true;
                            } else {
                                chunked = false;
                            }
                            // A retry with a Range header needs both a missing Content-Length and
                            // chunked encoding.
                            if ("chunked".equals(conn.getHeaderField("Transfer-Encoding")) && chunked) {
                                redirs++;
                                getMethod = true;
                                break;
                            }
                        }
                        if (this.listener != null) {
                            this.listener.onResponse(conn, status, conn.getResponseMessage());
                        }
                        // Any other status, error codes included, ends the run here through
                        // onResponse.
                        return;
                }
            } catch (IOException e) {
                Logger2.error(TAG, e.getMessage(), e);
                if (this.listener != null) {
                    this.listener.onError(e);
                }
                return;
            } finally {
                // Runs for every attempt, including the one handed to onResponse, so the
                // connection closes once that callback returns.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        // Reached only when five attempts ran without a final response, for example a chain of
        // five redirects.
        if (this.listener != null) {
            this.listener.onComplete();
        }
    }

    public interface FetchListener {
        void onComplete();

        void onConnected(HttpURLConnection connection);

        void onError(IOException error);

        void onRedirect(String url, boolean permanent);

        void onResponse(HttpURLConnection connection, int code, String message);
    }
}
