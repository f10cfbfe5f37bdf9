/*
 * Decides WebView resource requests using per-origin choices remembered in memory, then asks for
 * the matching Android permissions. onPermissionRequest checks for a remembered denial first, then
 * a remembered approval. An approved origin goes straight to the Android prompt; otherwise the
 * site prompt runs and handlePromptResult continues. A choice is remembered only when the site
 * prompt reports a long press.
 */
package app.web.h5;

import android.Manifest;
import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.PermissionRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class WebPermissionHandler {

    /**
     * Maps a resource name to a set holding allowed hosts as-is and denied hosts with a "~"
     * prefix. It stays null until the first remember call, and every lookup treats null as nothing
     * remembered.
     */
    public Map<String, Set<String>> grants;

    public WebPermissionHandler() {
        grants = null;
    }

    private void handlePromptResult(String[] resources,
                                    String origin,
                                    PermissionPrompter permissions,
                                    Set<String> androidPermissions,
                                    PermissionRequest request,
                                    boolean result,
                                    boolean fromLongPress) {
        if (fromLongPress) {
            // The choice is stored before the result branch, so a long-press denial leaves a "~"
            // entry and later requests from this origin are denied without a prompt.
            remember(resources, origin, result);
        }
        if (result) {
            // Allowing the site is not enough: the request is granted only if the Android
            // permission prompt also succeeds, and that prompt's long-press flag is ignored.
            PermissionPrompter.PromptCallback callback = (granted, long_press) -> {
                if (granted) {
                    request.grant(resources);
                } else {
                    request.deny();
                }
            };
            permissions.promptPermissions(androidPermissions, callback);
        } else {
            request.deny();
        }
    }

    public final boolean isDenied(String[] resources, String origin) {
        if (grants == null || resources == null || resources.length == 0
                || origin == null || origin.isEmpty()) {
            return false;
        }

        final String key = "~" + origin;
        // A single denied resource is enough. With resources [audio, video] and only video holding
        // "~host", the result is true.
        for (String resource : resources) {
            Set<String> origins = grants.get(resource);
            if (origins != null && origins.contains(key)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Every requested resource must be remembered to skip the site prompt.
     */
    public final boolean isGranted(String[] resources, String origin) {
        if (grants == null || resources == null || resources.length == 0
                || origin == null || origin.isEmpty()) {
            return false;
        }

        for (String resource : resources) {
            Set<String> origins = grants.get(resource);
            // Only the plain host matches here, so a "~" entry never counts as granted.
            if (origins == null || !origins.contains(origin)) {
                return false;
            }
        }

        return true;
    }

    public final Set<String> toAndroidPermissions(PermissionRequest request) {
        Set<String> permissions = new HashSet<>();
        String[] resources = request.getResources();
        // Audio capture needs both the recording and audio-settings permissions, and video needs
        // the camera; other resources add nothing, so the set may be empty.
        for (String resource : resources) {
            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
                permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            } else if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                permissions.add(Manifest.permission.CAMERA);
            }
        }
        return permissions;
    }

    public void onPermissionRequest(PermissionRequest request,
                                    PermissionPrompter permissions) {

        if (request == null) {
            return;
        }
        if (permissions == null) {
            request.deny();
            return;
        }

        final String origin;
        // A request without an origin gets an empty host, which makes isDenied and isGranted both
        // false and so leads to the site prompt.
        if (request.getOrigin() == null) {
            origin = "";
        } else {
            origin = request.getOrigin().getHost();
        }

        final String[] resources = request.getResources();
        if (!isDenied(resources, origin)) {
            final Set<String> androidPermissions = toAndroidPermissions(request);
            if (isGranted(resources, origin)) {
                PermissionPrompter.PromptCallback callback = (granted, permanent) -> {
                    if (granted) {
                        request.grant(resources);
                    } else {
                        request.deny();
                    }
                };
                permissions.promptPermissions(androidPermissions, callback);
            } else {
                // Let's show a prompt to user
                PermissionPrompter.PromptCallback callback = (result, long_press) -> {
                    handlePromptResult(resources, origin, permissions,
                            androidPermissions, request, result, long_press);
                };
                permissions.promptSite(origin, resources, callback);
            }
        } else {
            request.deny();
        }
    }

    /**
     * Does nothing when resources or origin are missing or empty.
     */
    public final void remember(String[] resources, String origin, boolean isAllowed) {
        if (resources == null || resources.length == 0
                || origin == null || origin.isEmpty()) {
            return;
        }
        if (grants == null) {
            grants = new HashMap<>();
        }
        final String neg = "~" + origin;
        for (String resource : resources) {
            Set<String> origins = grants.get(resource);
            if (origins == null) {
                origins = new HashSet<>();
                grants.put(resource, origins);
            }
            // Allowing removes the "~" entry and adds the plain host, and denying does the
            // reverse, so each resource holds at most one form per origin.
            if (isAllowed) {
                origins.remove(neg);
                origins.add(origin);
            } else {
                // Denied origins are stored with a "~" prefix
                origins.remove(origin);
                origins.add(neg);
            }
        }
    }

}
