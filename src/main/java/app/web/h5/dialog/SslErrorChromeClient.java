/*
 * Decides WebView SSL errors in a fixed order: error types the settings mark as ignored, then a
 * remembered per-host decision, then a cross-host check, and only then a dialog. Handlers for the
 * same host and error mask are grouped in SslErrorStore, so repeated errors share one dialog.
 * Either button settles every grouped handler the same way, and a ticked checkbox stores that
 * answer for the host.
 */
package app.web.h5.dialog;

import android.content.Context;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;

import app.settings2.SettingsStore2;
import app.web.h5.SslErrorStore;
import app.chrome.ChromeClientBase;
import app.tab.TabWebView;
import app.web.url.UrlUtils;
import d.h.g.list.DialogBuilder;

import mark.viaa.gp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SslErrorChromeClient extends ChromeClientBase {

    public final SettingsStore2 settings;
    public final SslErrorStore sslStore;

    public SslErrorChromeClient(SettingsStore2 settings) {
        this.settings = settings;
        this.sslStore = SslErrorStore.getInstance();
    }

    private void onProceedChosen(final String url,
                                 final SslError request,
                                 final SslErrorHandler handler,
                                 final View dialog,
                                 final DialogBuilder.ActionDialogCallback data) {
        // Storing 1 lets later errors from this host proceed at the decision check, whatever their
        // error bits.
        if (data.checked) {
            sslStore.setDecision(url, 1);
        }
        // The list includes this handler, because addHandler put it there when the dialog opened;
        // the else branch runs only if no list is stored.
        final List<SslErrorHandler> handlers = sslStore.removeHandlers(url, request);
        if (handlers != null) {
            for (SslErrorHandler h : handlers) {
                h.proceed();
            }
        } else {
            handler.proceed();
        }
    }

    private void onCancelChosen(final String url,
                                final SslError request,
                                final SslErrorHandler handler,
                                final View dialog,
                                final DialogBuilder.ActionDialogCallback data) {
        if (data.checked) {
            // Storing 2 cancels later errors from this host without a dialog.
            sslStore.setDecision(url, 2);
        }
        final List<SslErrorHandler> handlers = sslStore.removeHandlers(url, request);
        if (handlers != null) {
            for (SslErrorHandler h : handlers) {
                h.cancel();
            }
        } else {
            handler.cancel();
        }
    }

    /**
     * Bit layout is 0 untrusted, 1 date invalid, 2 expired, 3 host mismatch, 4 not yet valid and 5
     * invalid, the same as SslErrorStore.errorBits.
     */
    public final int errorBits(SslError error) {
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

    public final List<String> describeErrors(final Context context, final SslError error) {
        // Adds one localized line per flag set on the error, in bit order.
        final List<String> errors = new ArrayList<>();
        if (error.hasError(SslError.SSL_UNTRUSTED)) {
            errors.add(context.getString(R.string.pd));
        }
        if (error.hasError(SslError.SSL_DATE_INVALID)) {
            errors.add(context.getString(R.string.p9));
        }
        if (error.hasError(SslError.SSL_EXPIRED)) {
            errors.add(context.getString(R.string.pa));
        }
        if (error.hasError(SslError.SSL_IDMISMATCH)) {
            errors.add(context.getString(R.string.p_));
        }
        if (error.hasError(SslError.SSL_NOTYETVALID)) {
            errors.add(context.getString(R.string.pc));
        }
        if (error.hasError(SslError.SSL_INVALID)) {
            errors.add(context.getString(R.string.pb));
        }
        return errors;
    }

    @Override
    public boolean onReceivedSslError(final TabWebView view,
                                    final SslErrorHandler handler,
                                    final SslError error) {

        final int presets = settings.getIgnoredSslErrors();
        // Skipped only when every bit of this error is in the presets. With presets 5, errors with
        // bits 1 or 5 proceed, but bits 3 do not, since 3 & 5 is 1.
        if (presets != 0) {
            final int bits = errorBits(error);
            if ((presets & bits) == bits) {
                handler.proceed();
                return true;
            }
        }

        final Context context = view.getContext();

        final String errorUrl = error.getUrl();
        final String viewUrl = view.getUrl();

        String errorDomain = UrlUtils.getHostOrEmpty(errorUrl);
        String viewDomain = UrlUtils.getHostOrEmpty(viewUrl);

        final String url;
        // The error's own host wins, and the page host is the fallback; url may still end up
        // empty.
        if (TextUtils.isEmpty(errorDomain)) {
            url = viewDomain;
        } else {
            url = errorDomain;
        }

        // A remembered decision applies before the cross-host check and regardless of the error
        // bits.
        final int decision = sslStore.getDecision(url);
        if (decision == 1) {
            handler.proceed();
            return true;
        } else if (decision == 2) {
            handler.cancel();
            return true;
        }


        // When both hosts are known and differ, the error is cancelled silently unless its primary
        // error is untrusted. An expired certificate on another host is cancelled, while an
        // untrusted one reaches the dialog.
        if (!(errorDomain.isEmpty() || viewDomain.isEmpty())) {
            if (!errorDomain.equals(viewDomain)
                    && error.getPrimaryError() != SslError.SSL_UNTRUSTED) {
                handler.cancel();
                return true;
            }
        }

        // A true result means a dialog for this host and mask is already open, and this handler
        // waits in its list for the answer.
        if (sslStore.addHandler(url, error, handler)) {
            return true;
        }

        final List<String> errors = describeErrors(context, error);
        final StringBuilder messageBuilder = new StringBuilder();
        for (final String err : errors) {
            messageBuilder.append("- ").append(err).append('\n');
        }
        if (TextUtils.isEmpty(url)) {
            // errorDomain is reused only for the message text; an empty host shows a fixed
            // resource in lower case instead.
            errorDomain = context.getString(R.string.r_).toLowerCase(Locale.ROOT);
        } else {
            errorDomain = url;
        }
        final String message = context.getString(R.string.pf, errorDomain, messageBuilder.toString());

        // Dismissal by back press or outside touch is turned off, leaving the two buttons to
        // settle the grouped handlers.
        DialogBuilder.with(context)
                .setTitle(R.string.s7)
                .setMessage(message)
                .setCheckBox(R.string.pe, false)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(android.R.string.ok, (dialog, data) ->
                        onProceedChosen(url, error, handler, dialog, data))
                .setNegativeButton(android.R.string.cancel, (dialog, data) ->
                        onCancelChosen(url, error, handler, dialog, data))
                .show();
        return true;
    }

}
