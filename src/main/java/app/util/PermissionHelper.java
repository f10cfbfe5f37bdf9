/*
 * Wraps AndroidX runtime permission requests on a Fragment: each register method returns a
 * launcher that the caller later launches with a permission name, and the registered callback
 * routes the grant result. On denial, requestPermission shows a Snackbar whose action opens the
 * app's system details page through openAppSettings, while requestPermissionWithFallback hands
 * denial to the caller. AndroidX requires registering before the fragment is created, for example
 * in a field initializer or onCreate.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import d.h.g.snackbar.Snackbar;

import mark.viaa.gp.R;

/**
 * 权限请求帮助类
 * 封装权限请求逻辑，支持结果回调
 */
public class PermissionHelper {

    /**
     * 注册权限请求启动器，被拒绝时提示前往设置
     */
    public static ActivityResultLauncher<String> requestPermission(Fragment fragment, Runnable onGranted) {
        return fragment.registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                // isGranted is false for any refusal, including one the system returns without
                // showing a dialog; requireActivity throws if the fragment has detached by the
                // time the result arrives.
                if (isGranted) {
                    if (onGranted != null) {
                        onGranted.run();
                    }
                } else {
                    // 权限被拒绝，提示前往设置
                    showSettingsDialog(fragment.requireActivity());
                }
            }
        );
    }

    /**
     * 请求权限的版本（带失败回调）
     */
    public static ActivityResultLauncher<String> requestPermissionWithFallback(Fragment fragment, Runnable onGranted, Runnable onDenied) {
        return fragment.registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                if (isGranted) {
                    if (onGranted != null) {
                        onGranted.run();
                    }
                } else {
                    if (onDenied != null) {
                        onDenied.run();
                    }
                }
            }
        );
    }

    /**
     * 显示前往权限设置的提示
     */
    public static void showSettingsDialog(Activity activity) {
        new Snackbar(activity, R.string.d1, android.R.string.ok, () -> openAppSettings(activity)).show();
    }

    /**
     * 打开应用设置页面
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:mark.via.gp"));
        // NEW_TASK is needed because the context may not be an Activity; SINGLE_TOP avoids
        // stacking a second details page on top of an existing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
