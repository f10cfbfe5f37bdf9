/*
 * Checks a server for a newer app build, downloads the package and offers to install it.
 * fetchUpdateConfig reads a JSON document into an UpdateConfig; showUpdateDialog shows its
 * changelog and, on confirmation, runs downloadUpdate in the background. downloadUpdate reuses a
 * cached file whose MD5 already matches, or downloads it with a two-block DownloadTask and checks
 * the MD5 when progress reaches 1. A match leads to showInstallDialog on the UI thread, which
 * requests install permission when needed and hands the file to the system installer. The MD5
 * comparisons rely on toHex giving lowercase hex.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import d.h.g.list.DialogBuilder;

import app.di.AppAccessors;
import app.ui.util.ToastUtils;
import app.util.AsyncTasks;
import app.util.DeviceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import app.log.Logger2;

import mark.viaa.gp.R;

import org.json.JSONObject;

/**
 * 应用更新管理器
 * 负责处理应用更新相关功能
 * 主要功能：
 * - 检查更新版本
 * - 下载更新包
 * - 验证文件完整性
 * - 安装更新包
 * - 显示更新对话框
 */
public class UpdateManager {
    
    /**
     * 显示更新对话框
     * 显示包含更新日志的对话框，提供更新或取消选项
     * @param activity 当前活动对象
     * @param config 更新配置信息
     */
    public static void showUpdateDialog(Activity activity, UpdateConfig config) {
        // A missing or invalid config only shows a toast and no dialog is built.
        if (config == null || activity == null || !config.isValid()) {
            ToastUtils.showToast(activity, R.string.jm);
            return;
        }

        DialogBuilder.with(activity)
                .setTitle(R.string.l4)
                .setMessage(config.getChangelog())
                .setCancelable(false)
                .setPositiveButton(R.string.w, (view, which) -> {
                    ToastUtils.showToast(activity, R.string.g3);

                    // start download
                    AsyncTasks.execute(() -> downloadUpdate(activity, config));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Turns each byte into two lowercase hex digits with a leading zero when needed, e.g. 0x0A
     * gives "0a" and 0xFF gives "ff"; returns null for a null or empty array.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking maps a negative byte into 0..255 so toHexString does not produce a
            // sign-extended value.
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                ret.append(0);
            }

            ret.append(hv);
        }

        return ret.toString();
    }

    /**
     * Runs off the UI thread and posts dialogs back through runOnUiThread.
     */
    public static void downloadUpdate(Activity activity, UpdateConfig config) {
        if (config == null || !config.isValid()) {
            return;
        }

        Logger2.log("download package, url: %s", config.getDownloadUrl());

        String url = config.getDownloadUrl();
        File file = getDownloadFile(activity, url);
        if (file == null) {
            return;
        }
        String path = file.getAbsolutePath();
        // equals is false when computeMd5 returns null, so a cached file that cannot be hashed is
        // downloaded again.
        if (file.exists() && config.getMd5().equals(computeMd5(file))) {
            Logger2.log("package exist, file: %s", file.getAbsolutePath());
            activity.runOnUiThread(() -> showInstallDialog(activity, config, file));
            return;
        }

        // Two blocks, written to the same cache path that getDownloadFile chose.
        DownloadTask task = new DownloadTask(url, path, 2);
        // The listener is called on the task's monitor thread, hence the switch to the UI thread
        // before showing a dialog.
        task.setListener(progress -> {
            Logger2.log("downloading, progress: %.2f", progress);
            // Partial progress is only logged; the MD5 check waits for the completion report.
            if (progress < 1f) {
                return;
            }

            // download finished
            if (config.getMd5().equals(computeMd5(file))) {
                Logger2.log("download finished and file has the same md5 with config");
                activity.runOnUiThread(() -> showInstallDialog(activity, config, file));
            }
        });
        task.start2();
    }

    /**
     * 获取更新配置
     * 从服务器获取最新的更新配置信息
     * @return 更新配置对象
     */
    public static UpdateConfig fetchUpdateConfig() {
        // A config object is always returned; if the request fails or the body is not JSON its
        // fields keep their defaults, and versionCode 0 makes isValid false.
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        UpdateConfig config = new UpdateConfig();
        try {
            // 选择配置文件地址
            String url = AppAccessors.getAppSettingsAccess().getUpdateServer()
                    + (DeviceUtil.isFeatureEnabled() ? "/v1/latest_play.json" : "/v1/latest_cn.json");
            // The host comes from app settings and the path depends on
            // DeviceUtil.isFeatureEnabled.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Connection", "Keep-Alive");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StringBuilder buffer = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                // Lines are joined without separators, which JSON parsing tolerates.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                Logger2.log("response: %s", buffer);
                config.parse(buffer.toString());
            }
        } catch (Exception e) {
            Logger2.error(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e2) {
                    // empty
                }
            }
        }

        Logger2.log("get config: %s", config);
        return config;
    }

    /**
     * Prefers the external cache directory and falls back to the internal one; returns null when
     * the directory cannot be created or is a regular file. The name is the URL text after the
     * last slash, e.g. ".../files/app.apk" gives app.apk, so one URL always maps to one file.
     */
    public static File getDownloadFile(Context context, String url) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        if (dir.isFile()) {
            return null;
        }
        return new File(dir, url.substring(url.lastIndexOf('/') + 1));
    }

    /**
     * 计算文件MD5值
     * 用于验证下载文件的完整性
     * @param update 要计算MD5的更新文件
     * @return 文件的MD5字符串，计算失败返回null
     */
    public static String computeMd5(File update) {
        // Hashes in 1 KB chunks and returns null for a missing path, a directory or any read
        // error.
        if (!update.isFile()) {
            return null;
        }

        MessageDigest digest;
        byte[] buffer = new byte[1024];
        try {
            digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(update);
            int len;
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return toHex(digest.digest());
    }

    /**
     * 检查文件是否已存在
     * 检查指定的文件是否已存在，并验证MD5
     * @param context Android 上下文对象
     * @param url 文件URL
     * @param md5 期望的文件MD5值
     * @return 文件对象，如果文件不存在或无效返回null
     */
    public static File findDownloadedFile(Context context, String url, String md5) {
        // A file is returned only when it exists, is not a directory and its MD5 equals md5
        // exactly, letter case included.
        File file = getDownloadFile(context, url);
        if (file == null || !file.exists() || file.isDirectory()
                || !md5.equals(computeMd5(file))) {
            Logger2.log("previous downloaded file not exist or not valid");
            return null;
        }

        Logger2.log("previous downloaded file: %s", file.getAbsolutePath());
        return file;
    }

    public static void showInstallDialog(Activity activity, UpdateConfig config, File file) {
        // config must be non-null here, since only the other arguments are null-checked.
        if (activity == null || file == null || !file.exists() || !config.isValid()) {
            return;
        }

        DialogBuilder.with(activity)
                .setTitle(R.string.l4)
                .setMessage(config.getChangelog())
                .setCancelable(false)
                .setPositiveButton(R.string.j2, (view, which) ->{
                    Logger2.log("install package, file: %s", file.getAbsolutePath());

                    // install package
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From API 26 installing needs the unknown-apps permission; without it the
                        // settings screen opens and the dialog is shown again so the user can
                        // retry after granting.
                        boolean granted = activity.getPackageManager().canRequestPackageInstalls();
                        if (!granted) {
                            Intent packageUriIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:mark.via.gp"));
                            packageUriIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                activity.startActivityForResult(packageUriIntent, 1);
                                showInstallDialog(activity, config, file);
                            } catch (Exception e) {
                                // empty
                            }

                            return;
                        }
                    }

                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(file);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From API 24 a file URI cannot be handed to another app, so a
                        // FileProvider content URI with a read grant is used; getUriForFile throws
                        // if the authority matches no configured provider.
                        uri = FileProvider.getUriForFile(activity, "mark.via.gp.provider", file);
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    install.setDataAndType(uri, "application/vnd.android.package-archive");

                    try {
                        // A missing installer activity is silently ignored.
                        activity.startActivity(install);
                    } catch (Exception e) {
                        // empty
                    }
                }).setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * 更新配置类
     * 包含应用更新相关的所有配置信息
     * 属性：
     * - versionCode: 版本代码
     * - changelog: 更新日志
     * - downloadUrl: 下载地址
     * - md5: 文件MD5值
     */
    public static class UpdateConfig {
        /**
         * The 0 default keeps a config that was never parsed invalid.
         */
        public int versionCode = 0;
        public String changelog;
        public String downloadUrl;
        public String md5;

        public String getChangelog() {
            return changelog;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getMd5() {
            return md5;
        }

        /**
         * Requires a version number above a fixed threshold plus a non-empty URL, changelog and
         * md5.
         */
        public boolean isValid() {
            // 仅接受版本号高于此值的配置
            return versionCode > 20230508
                    && downloadUrl != null && !downloadUrl.isEmpty()
                    && changelog != null && !changelog.isEmpty()
                    && md5 != null && !md5.isEmpty();
        }

        public void parse(String content) {
            try {
                JSONObject r = new JSONObject(content);
                // optString gives an empty string for a missing key, which isValid rejects, so an
                // incomplete document never counts as valid.
                versionCode = r.optInt("version", 0);
                changelog = r.optString("changelog");
                downloadUrl = r.optString("url");
                md5 = r.optString("md5");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "UpdateConfig{" +
                    "versionCode=" + versionCode +
                    ", changelog='" + changelog + '\'' +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    ", md5='" + md5 + '\'' +
                    '}';
        }
    }
}
