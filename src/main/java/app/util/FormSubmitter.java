/*
 * Posts a form to a URL on a background thread while a modal loading dialog is shown, then reports
 * the outcome on the UI thread through a callback or a message dialog. submit skips everything
 * when LinkUtils reports network type 0. Otherwise it shows the dialog and starts a one-second
 * watchdog on handler before postForm runs through AsyncTasks. postForm and the watchdog share the
 * connection field and both end in showResultDialog. Result codes are 0 for HTTP 200, 1 for any
 * other status, and 2 when the dialog is still up after five watchdog ticks.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import d.h.g.list.DialogBuilder;
import app.ui.util.ToastUtils;

import app.constants.AppConstants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import app.log.Logger2;

import mark.viaa.gp.R;

public class FormSubmitter {

    public final Context context;
    public final Activity activity;
    /** Callback */
    public interface RetryCallback {
        void onRetry();
    }
    /**
     * Non-cancelable loading dialog; whether it is still showing tells the watchdog that no result
     * has arrived yet.
     */
    public DialogBuilder dialog;
    /**
     * Runs in place of the success dialog when the server answers 200.
     */
    public RetryCallback callback;

    public FormSubmitter(Context context) {
        this.context = context;
        // The context must be an Activity; any other Context fails this cast with a
        // ClassCastException at construction.
        this.activity = (Activity) context;
        initDialog();
    }
    /**
     * Joins entries as key=value pairs separated by "&", in the map's iteration order, with values
     * appended as given. deleteCharAt drops the trailing "&". For an empty map that call throws on
     * index −1; the exception is printed and an empty buffer is returned.
     */
    public static StringBuffer buildQuery(Map<String, String> parameters) {
        StringBuffer postBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                postBuffer.append(entry.getKey()).append("=");
                postBuffer.append(entry.getValue());
                postBuffer.append("&");
            }
            postBuffer.deleteCharAt(postBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return postBuffer;
    }

    /**
     * Set by postForm on the worker thread and read by the watchdog, which disconnects it to abort
     * a slow request.
     */
    public HttpURLConnection connection;
    private void notifyResult(final int result) {
        showResultDialog(result);
    }
    /**
     * Runs on the AsyncTasks worker. A result is posted only when a status code arrives; an
     * IOException posts nothing, and the watchdog then reports result 2 about five seconds after
     * submit.
     */
    private void postForm(Map parameters, String url) {
        byte[] urlEncodedForm = FormSubmitter.buildQuery(parameters).toString().getBytes(AppConstants.UTF8);
        try {
            this.connection = (HttpURLConnection) new URL(url).openConnection();
            // Only the connect phase is bounded at 3 seconds; a slow write or response is ended by
            // the watchdog's disconnect.
            this.connection.setConnectTimeout(3 * 1000);
            //设置是否从HttpURLConnection读入，默认情况下是true
            this.connection.setDoInput(true);
            // 设置是否向HttpURLConnection输出
            this.connection.setDoOutput(true);
            this.connection.setRequestMethod("POST");
            this.connection.setUseCaches(false);
            this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            this.connection.setRequestProperty("Content-Length", String.valueOf(urlEncodedForm.length));
            // The body must be written before getResponseCode, which sends the request and blocks
            // until the status line arrives.
            this.connection.getOutputStream().write(urlEncodedForm);
            int code = this.connection.getResponseCode();
            Logger2.log("Response: %d", code);
            final int result = (code == 200 ? 0 : 1);
            AsyncTasks.runOnUiThread(activity, () -> notifyResult(result));
        } catch (IOException e) {
            // the connection is released below
        } finally {
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }
    }

    public final void initDialog() {
        dialog = (DialogBuilder.with(context)).setLoadingMessage(R.string.to)
            .setCancelable(false).setCanceledOnTouchOutside(false);
    }

    public void setCallback(final RetryCallback callback) {
        this.callback = callback;
    }

    /** Runs instead of the failure dialog when the server does not answer 200. */
    public RetryCallback onFailure;

    public void setOnFailure(final RetryCallback onFailure) {
        this.onFailure = onFailure;
    }



    /**
     * Closes the loading dialog first, then takes exactly one outcome. A non-zero result with
     * onFailure set runs only onFailure, and result 0 with callback set runs only callback.
     * Otherwise a message dialog is shown with text chosen by result; unknown codes share the text
     * of code 1.
     */
    public final void showResultDialog(int result) {
        dialog.dismiss();
        if (result != 0 && onFailure != null) {
            onFailure.onRetry();
            return;
        }
        String title, message;
        Activity activity = null;
        switch (result) {
            case 0:
                if (this.callback != null) {
                    this.callback.onRetry();
                    return;
                }
                activity = this.activity;
                title = context.getResources().getString(R.string.f5);
                message = context.getResources().getString(R.string.t9);
                break;
            case 1:
                activity = this.activity;
                title = context.getResources().getString(R.string.f5);
                message = context.getResources().getString(R.string.de);
                break;
            case 2:
                activity = this.activity;
                title = context.getResources().getString(R.string.f5);
                message = context.getResources().getString(R.string.dj);
                break;
            default:
                activity = this.activity;
                title = context.getResources().getString(R.string.f5);
                message = context.getResources().getString(R.string.de);
        }
        ToastUtils.showMessageDialog(activity, title, message);
    }

    public final void postFormAsync(final String url, final Map<String, String> parameters) {
        AsyncTasks.execute(() -> postForm(parameters, url));
    }

    /**
     * Returns silently, with no dialog and no callback, when the network type is 0.
     */
    public void submit(String url, Map<String, String> parameters) {
        int type = LinkUtils.getNetworkType(context);
        if (type == 0) {
            return;
        }
        dialog.show();
        retryCount = 0;
        // The first watchdog tick comes one second after the dialog appears; retryCount is reset
        // just before so the count starts from zero.
        handler.postDelayed(retryRunnable, 1000);
        postFormAsync(url, parameters);
    }

    public int retryCount = 0;
    /**
     * Bound to the Looper of the thread that constructs this object; that is where the watchdog
     * ticks run.
     */
    public final Handler handler = new Handler();
    /**
     * Ticks every second while the dialog is showing. The fifth tick, about five seconds after
     * submit, disconnects any open connection and reports result 2. Once showResultDialog
     * dismisses the dialog, the next tick finds it hidden and the chain stops.
     */
    public final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (dialog.isShowing()) {
                retryCount++;
                if (retryCount < 5) {
                    handler.postDelayed(this, 1000);
                } else {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    AsyncTasks.runOnUiThread(activity, () -> retryLater());
                }
            }
        }

        private void retryLater() {
            showResultDialog(2);
        }
    };

}
