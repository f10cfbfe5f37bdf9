/*
 * Downloads a page's HTML on a worker and reports the outcome on the UI thread through showStatus,
 * optionally behind a non-cancellable progress dialog. loadPage checks the network, shows the
 * dialog, resets the tick counter, starts retryRunnable ticking once per second, then starts
 * fetchPage. fetchPage and the runnable share the connection, html and retryCount fields; the
 * runnable disconnects and reports a timeout once the ticks reach timeout. The constructor casts
 * the context to Activity, so an Activity must be passed.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import d.h.g.list.DialogBuilder;

import app.ui.util.ToastUtils;

import app.constants.AppConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import mark.viaa.gp.R;

/**
 * 用于下载用于展示的网页
 */

public class PageFetcher {

    /**
     * 提供，效验页面下载结果的接口
     */
    public interface Callback {
        /**
         * Called from showStatus on the UI thread with the HTML after meta tags are removed.
         */
        void onPageFetched(String html);
    }

    public final Context context;
    public final Activity activity;
    public final Handler handler;
    public boolean showDialog;
    public DialogBuilder dialog;
    /**
     * Seconds before retryRunnable gives up; fetchPage also derives its read timeout from it.
     */
    public int timeout; // 8 or 10
    public int retryCount = 0; // runnable count +1
    public String html;
    public HttpURLConnection connection;
    public Callback callback;

    public PageFetcher(Context context) {
        // Handler() binds to the constructing thread's Looper, so the instance must be created on
        // a thread that has one.
        this.handler = new Handler();

        this.context = context;
        this.activity = (Activity) context;
        this.showDialog = true;
        initDialog();

        // showDialog was just set to true, so this is 8; setShowDialog keeps the two fields in
        // step afterwards.
        this.timeout = showDialog ? 8 : 10;
    }

    public void loadPage(String url) {
        // A network type of 0 skips the fetch and reports status 113 straight away.
        if (LinkUtils.getNetworkType(context) != 0) {
            if (showDialog)
                dialog.show();

            retryCount = 0;
            // The first tick runs one second after the fetch starts.
            handler.postDelayed(retryRunnable, 1000);

            fetchInBackground(url);
        } else {
            AsyncTasks.runOnUiThread(activity, this::showTimeoutStatus);
        }
    }

    public final void initDialog() {
        dialog = DialogBuilder
                .with(context)
                .setTitle(R.string.to)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
        this.timeout = showDialog ? 8 : 10;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The dialog is dismissed for every status. 111 comes from a successful fetch, 112 from a
     * non-200 response and 113 from a timeout or no network; 114 shows only a toast, whether or
     * not the dialog is enabled.
     */
    public final void showStatus(int status) {
        if (showDialog)
            dialog.dismiss();
        switch (status) {
            case 111:
                if (callback != null) {
                    // Strips every non-greedy "<meta ...>" tag, e.g. "<meta
                    // charset=utf-8><p>hi</p>" becomes "<p>hi</p>".
                    html = html.trim().replaceAll("<meta.*?>", "").trim();
                    callback.onPageFetched(html);
                } else if (showDialog) {
                    ToastUtils.showMessageDialog(
                            activity,
                            context.getResources().getString(R.string.f5),
                            context.getResources().getString(R.string.sf)
                    );
                }
                break;
            case 112:
                if (showDialog)
                    ToastUtils.showMessageDialog(
                            activity,
                            context.getResources().getString(R.string.f5),
                            context.getResources().getString(R.string.de)
                    );
                break;
            case 113:
                if (showDialog)
                    ToastUtils.showMessageDialog(
                            activity,
                            context.getResources().getString(R.string.f5),
                            context.getResources().getString(R.string.dj)
                    );
                break;
            case 114:
                ToastUtils.showToast(context, R.string.l_);
                break;
        }
    }

    private void showTimeoutStatus() {
        showStatus(113);
    }

    private void showSuccessStatus() {
        showStatus(111);
    }

    private void showFailedStatus() {
        showStatus(112);
    }

    public final Runnable retryRunnable = new Runnable() {

        private void onTimeout() {
            showTimeoutStatus();
        }

        @Override
        public void run() {
            // Ticks only while dialog mode is on and the dialog is visible, so the dismissal in
            // showStatus ends the countdown once a result arrives.
            if (!isShowDialog())
                return;
            if (!getDialog().isShowing())
                return;

            retryCount++;

            // With timeout 8, ticks 1 to 7 reschedule and the 8th, about 8 s in, disconnects and
            // reports the timeout.
            if (getRetryCount() < getTimeout()) {
                handler.postDelayed(this, 1000);
            } else {
                if (getConnection() != null)
                    getConnection().disconnect();
                AsyncTasks.runOnUiThread(getActivity(), this::onTimeout);
            }
        }

    };

    /**
     * These accessors let the anonymous retryRunnable read the outer instance's state.
     */
    private boolean isShowDialog() {
        return showDialog;
    }

    private DialogBuilder getDialog() {
        return dialog;
    }

    private int getRetryCount() {
        return retryCount;
    }

    private int getTimeout() {
        return timeout;
    }

    private HttpURLConnection getConnection() {
        return connection;
    }

    private Activity getActivity() {
        return activity;
    }

    private void fetchPage(String url) {
        try {
            // Kept in a field so retryRunnable can disconnect it from the main thread.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET"); // 设置请求方法
            // One second under the tick limit: 7000 ms with the dialog, 9000 without. Without the
            // dialog the runnable returns at its first tick, so this is the only read limit.
            connection.setReadTimeout((timeout - 1) * 1000);

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), AppConstants.UTF8));
                StringBuilder response = new StringBuilder();
                String line;

                // readLine drops line terminators, so the stored HTML has its lines joined without
                // newlines.
                while ((line = reader.readLine()) != null)
                    response.append(line);

                reader.close();
                html = new String(response.toString().getBytes(AppConstants.UTF8), AppConstants.UTF8_NAME);

                // Results are posted to the UI thread because showStatus touches the dialog and
                // the callback.
                AsyncTasks.runOnUiThread(activity, this::showSuccessStatus);
            } else {
                AsyncTasks.runOnUiThread(activity, this::showFailedStatus);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every outcome; the field still holds the closed connection afterwards.
            if (connection != null)
                connection.disconnect();
        }
    }

    public final void fetchInBackground(String url) {
        // Hands fetchPage to AsyncTasks.execute; loadPage calls this only after the countdown has
        // been scheduled.
        AsyncTasks.execute(() -> fetchPage(url));
    }

}
