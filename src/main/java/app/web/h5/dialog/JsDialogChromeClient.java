/*
 * Handles a tab's JavaScript alert, confirm, beforeunload and prompt dialogs, plus form
 * resubmission and HTTP auth, by settling each pending result from DialogBuilder buttons. Each
 * handler first checks view.isShown() and, for a hidden tab, answers at once without a dialog.
 * Alerts and confirms go through the shared JsAlertLimiter: check decides whether to skip, show,
 * or show with a suppress checkbox, and the button handlers call record with the box state, which
 * feeds the next check.
 */
package app.web.h5.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import app.web.h5.JsAlertLimiter;
import app.chrome.ChromeClientBase;
import app.tab.TabWebView;
import app.web.url.UrlUtils;
import d.h.g.list.DialogBuilder;
import app.ui.util.ThemeUtils;

import mark.viaa.gp.R;

public class JsDialogChromeClient extends ChromeClientBase {

    public final JsAlertLimiter jsAlertLimiter;

    public JsDialogChromeClient() {
        this.jsAlertLimiter = JsAlertLimiter.getInstance();
    }

    /**
     * dontShow is true only when the checkbox was added, so data.checked cannot suppress anything
     * otherwise. A ticked box makes record store count 31, and check then returns 2 until 60
     * seconds after the stored time, when the count resets to 0.
     */
    private void onAlertConfirm(final JsResult result,
                                final String url,
                                final boolean dontShow,
                                final View dialog,
                                final DialogBuilder.ActionDialogCallback data) {
        result.confirm();
        // false selects the alert counter pair.
        jsAlertLimiter.record(url, false, dontShow && data.checked);
    }

    private void onConfirmYes(final JsResult result,
                              final String url,
                              final boolean dontShow,
                              final View dialog,
                              final DialogBuilder.ActionDialogCallback data) {
        result.confirm();
        // true selects the confirm pair, so alert and confirm bursts are limited separately per
        // host.
        jsAlertLimiter.record(url, true, dontShow && data.checked);
    }

    private void onConfirmNo(final JsResult result,
                             final String url,
                             final boolean dontShow,
                             final View dialog,
                             final DialogBuilder.ActionDialogCallback data) {
        result.cancel();
        // Cancel also records, so a ticked box suppresses confirms whichever button is pressed.
        jsAlertLimiter.record(url, true, dontShow && data.checked);
    }

    @Override
    public boolean onFormResubmission(final TabWebView view,
                                 final Message cancel,
                                 final Message okay) {
        if (!view.isShown()) {
            // A hidden tab never resubmits: the cancel message is sent without asking.
            cancel.sendToTarget();
            return true;
        }

        DialogBuilder.with(view.getContext())
                .setTitle(R.string.rr)
                .setMessage(R.string.ka)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, (dialog, data) ->
                        okay.sendToTarget())
                .setNegativeButton(android.R.string.cancel, (dialog) ->
                        cancel.sendToTarget())
                .show();
        return true;
    }

    @Override
    public boolean onJsAlert(final TabWebView view,
                             final String url,
                             final String message,
                             final JsResult result) {
        if (!view.isShown()) {
            // A hidden tab's alert is cancelled without any dialog.
            result.cancel();
            return true;
        }
        final String requestOrigin = UrlUtils.getHostOrEmpty(url);
        // Pages without a host share one limiter entry under "default".
        final String limiterKey = TextUtils.isEmpty(requestOrigin) ? "default" : requestOrigin;

        // Suppose the stored count is 15 and the last event was 3 seconds ago. Adding 15 gives 30,
        // so check returns 1 and the checkbox is added.
        final int showDialogStatus = jsAlertLimiter.check(limiterKey, false);
        if (showDialogStatus == 2) {

            // Status 2 means suppression is active, so the alert is dismissed without being shown.
            result.cancel();
            return true;
        }
        final boolean showSuppressOption = showDialogStatus == 1;

        final Context context = view.getContext();
        // Without a host the title is a fixed resource; otherwise the host is formatted into
        // another resource.
        final String title = TextUtils.isEmpty(requestOrigin)
                ? context.getString(R.string.f5)
                : context.getString(R.string.f6, requestOrigin);

        final DialogBuilder dialogBuilder = DialogBuilder.with(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, data) ->
                        onAlertConfirm(result, limiterKey, showSuppressOption, dialog, data));

        if (showSuppressOption) {
            // The box starts unticked, and its state reaches onAlertConfirm as data.checked.
            dialogBuilder.setCheckBox(R.string.ih, false);
        }
        dialogBuilder.show();
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(final TabWebView view,
                                    final String url,
                                    final String message,
                                    final JsResult result) {
        if (!view.isShown()) {
            // For a hidden tab, beforeunload is confirmed, so the navigation goes ahead without
            // asking.
            result.confirm();
            return true;
        }

        // Not rate-limited: beforeunload never goes through JsAlertLimiter.
        DialogBuilder.with(view.getContext())
                .setTitle(R.string.di)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.jo, (dialog, data) ->
                        result.confirm())
                .setNegativeButton(R.string.pi, (dialog) ->
                        result.cancel())
                .show();
        return true;
    }

    @Override
    public boolean onJsConfirm(final TabWebView view,
                               final String url,
                               final String message,
                               final JsResult result) {
        if (!view.isShown()) {
            result.cancel();
            return true;
        }
        final String requestOrigin = UrlUtils.getHostOrEmpty(url);
        final String limiterKey = TextUtils.isEmpty(requestOrigin) ? "default" : requestOrigin;

        final int showDialogStatus = jsAlertLimiter.check(limiterKey, true);
        if (showDialogStatus == 2) {
            // A suppressed confirm is cancelled, which the page receives as a false result.
            result.cancel();
            return true;
        }
        final boolean showSuppressOption = showDialogStatus == 1;

        final Context context = view.getContext();
        final String title = TextUtils.isEmpty(requestOrigin)
                ? context.getString(R.string.f5)
                : context.getString(R.string.f6, requestOrigin);

        final DialogBuilder dialogBuilder = DialogBuilder.with(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, data) ->
                        onConfirmYes(result, limiterKey, showSuppressOption, dialog, data))
                .setNegativeButton(android.R.string.cancel, (dialog, data) ->
                        onConfirmNo(result, limiterKey, showSuppressOption, dialog, data));

        if (showSuppressOption) {
            dialogBuilder.setCheckBox(R.string.ih, false);
        }
        dialogBuilder.show();
        return true;
    }

    @Override
    public boolean onJsPrompt(final TabWebView view,
                              final String url,
                              final String message,
                              final String defaultValue,
                              final JsPromptResult result) {
        if (!view.isShown()) {
            result.cancel();
            return true;
        }
        // A prompt whose message starts with this fixed prefix is answered with an empty string
        // and gets no dialog.
        if (message != null && message.startsWith("BdboxApp:{\"obj\":\"")) {
            result.confirm("");
            return true;
        }
        String messageOrigin = UrlUtils.getHostOrEmpty(url);

        final Context context = view.getContext();
        final String title = TextUtils.isEmpty(messageOrigin)
                ? context.getString(R.string.f5)
                : context.getString(R.string.f6, messageOrigin);

        DialogBuilder.with(context)
                .setTitle(title)
                .addEditText(defaultValue, message, 4)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, data) -> {
                    final String value = data.inputs[0];
                    // Empty input is treated as cancel, so the page receives null instead of an
                    // empty string.
                    if (TextUtils.isEmpty(value)) {
                        result.cancel();
                    } else {
                        result.confirm(value);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog) ->
                        result.cancel())
                .show();
        return true;
    }

    @Override
    public boolean onReceivedHttpAuthRequest(final TabWebView view,
                                     final HttpAuthHandler client,
                                     final String host,
                                     final String realm) {
        if (!view.isShown()) {
            // A hidden tab's auth request is cancelled instead of prompting.
            client.cancel();
            return true;
        }

        final DialogBuilder dialog = DialogBuilder.with(view.getContext())
                .setTitle(R.string.s3)
                .addEditText(0, "", R.string.ic, InputType.TYPE_CLASS_TEXT)
                .addEditText(1, "", R.string.i9, InputType.TYPE_CLASS_TEXT)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, data) -> {
                    // When ThemeUtils.hasEmpty returns true for the two inputs, the request is
                    // cancelled instead of proceeding.
                    if (ThemeUtils.hasEmpty(data.inputs, 2)) {
                        client.cancel();
                        return;
                    }
                    final String username = data.inputs[0];
                    final String password = data.inputs[1];
                    client.proceed(username, password);
                })
                .setNegativeButton(android.R.string.cancel, (d) ->
                        client.cancel());
        // Autofill hints and the password input type are set only on API 26 and later; on older
        // versions both fields stay plain text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.getInput(0).setAutofillHints(View.AUTOFILL_HINT_USERNAME);
            dialog.getInput(1).setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
            dialog.getInput(1).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        dialog.show();
        return true;
    }

}
