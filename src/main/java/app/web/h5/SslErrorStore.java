/*
 * Gives SslErrorChromeClient two maps on one lazily created instance: remembered decisions keyed
 * by host, and lists of waiting handlers keyed by host plus error mask. The first addHandler for a
 * key returns false, telling the caller to show the dialog; later calls return true and just join
 * the list. removeHandlers returns the whole list once the user answers.
 */
package app.web.h5;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Remembers per-host decisions about SSL errors and groups pending handlers
// by host and error bits so that repeated errors share a single dialog.
public class SslErrorStore {

    public static SslErrorStore instance;

    public static SslErrorStore getInstance() {
        if (instance == null) {
            instance = new SslErrorStore();
        }
        return instance;
    }

    public final HashMap<String, Integer> decisions;
    public final HashMap<String, List<SslErrorHandler>> pendingHandlers;

    public SslErrorStore() {
        decisions = new HashMap<>();
        pendingHandlers = new HashMap<>();
    }

    /**
     * The key is the host, a colon and the mask in decimal; "example.com" with untrusted and
     * expired errors gives "example.com:5".
     */
    public final String makeKey(String url, int errors) {
        final StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append(':');
        sb.append(errors);
        return sb.toString();
    }

    /**
     * A null error maps to 0, so it shares a key with an error that has none of these six flags.
     */
    public final int errorBits(SslError error) {
        if (error == null) {
            return 0;
        }

        final boolean date = error.hasError(SslError.SSL_DATE_INVALID);
        final boolean idMismatch = error.hasError(SslError.SSL_IDMISMATCH);
        final boolean expired = error.hasError(SslError.SSL_EXPIRED);
        final boolean untrusted = error.hasError(SslError.SSL_UNTRUSTED);
        final boolean invalid = error.hasError(SslError.SSL_INVALID);
        final boolean notYetValid = error.hasError(SslError.SSL_NOTYETVALID);

        int flags = 0;
        if (untrusted) {
            flags |= (1 << 0);
        }
        if (date) {
            flags |= (1 << 1);
        }
        if (expired) {
            flags |= (1 << 2);
        }
        if (idMismatch) {
            flags |= (1 << 3);
        }
        if (notYetValid) {
            flags |= (1 << 4);
        }
        if (invalid) {
            flags |= (1 << 5);
        }

        return flags;
    }

    /**
     * 0 means no stored decision; SslErrorChromeClient treats 1 as proceed and 2 as cancel.
     */
    public int getDecision(String host) {
        if (host != null && !host.isEmpty()) {
            Integer value = decisions.get(host);
            return value == null ? 0 : value.intValue();
        }
        return 0;
    }

    public void setDecision(String host, int decision) {
        if (host != null && !host.isEmpty()) {
            decisions.put(host, decision);
        }
    }

    /**
     * Returns null when no handler was registered for this host and mask.
     */
    public List<SslErrorHandler> removeHandlers(String host, SslError error) {
        String key = makeKey(host, errorBits(error));
        return pendingHandlers.remove(key);
    }

    public boolean addHandler(String host, SslError error, SslErrorHandler handler) {
        // The handler is added in both branches, so the list includes the one whose error opened
        // the dialog.
        String key = makeKey(host, errorBits(error));
        List<SslErrorHandler> list = pendingHandlers.get(key);
        if (list != null) {
            list.add(handler);
            return true;
        }
        list = new ArrayList<>();
        list.add(handler);
        pendingHandlers.put(key, list);
        return false;
    }

}
