/*
 * Decides WebView camera and microphone requests. Each audio or video capture resource in a
 * request must be allowed by its own settings flag. If all are allowed, the request goes to
 * WebPermissionHandler with the prompter; otherwise it is denied.
 */
package app.web.h5.dialog;

import android.os.Build;
import android.webkit.PermissionRequest;

import app.chrome.ChromeClientBase;
import app.settings2.SettingsStore2;
import app.web.h5.PermissionPrompter;
import app.web.h5.WebPermissionHandler;

public class PermissionClient extends ChromeClientBase {

    public final WebPermissionHandler permissionHandler;
    public final PermissionPrompter permissionPrompt;
    public final SettingsStore2 settings;

    public PermissionClient(WebPermissionHandler permissionHandler, PermissionPrompter permissionPrompt, SettingsStore2 settings) {
        this.permissionHandler = permissionHandler;
        this.permissionPrompt = permissionPrompt;
        this.settings = settings;
    }

    /**
     * WebView 在请求摄像头或麦克风权限时会回调本方法
     * <p>
     * API 1-20 不存在本特性
     *
     * @param request 权限请求参数
     * @return 返回 false 交由默认处理
     */
    @Override
    public boolean onPermissionRequest(PermissionRequest request) {
        if (request == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        String[] resources = request.getResources();
        // An empty or missing resource list is denied and reported as handled.
        if (resources == null || resources.length <= 0) {
            request.deny();
            return true;
        }
        // This starts false, so a request that names only other resources, with neither audio nor
        // video, ends up denied.
        boolean granted = false;
        for (String resource : resources) {
            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                granted = settings.getWebSettingsFlags().isFlag16777216();
            } else if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                granted = settings.getWebSettingsFlags().isFlag8388608();
            } else {
                // 其他资源不影响判断
                continue;
            }
            // Stops at the first capture resource that is not allowed. For example, audio allowed
            // but video not leaves granted false.
            if (!granted) {
                break;
            }
        }
        if (granted) {
            permissionHandler.onPermissionRequest(request, permissionPrompt);
        } else {
            request.deny();
        }
        // Returning true on every path past the API check means the WebView's default handling
        // never runs.
        return true;
    }
}
