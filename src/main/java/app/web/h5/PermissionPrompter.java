/*
 * Declares the two prompts WebPermissionHandler issues, a site choice and an Android permission
 * request, each answered through PromptCallback.
 */
package app.web.h5;

import java.util.Set;

public interface PermissionPrompter {

    interface PromptCallback {
        void onResult(boolean result, boolean longPress);
    }

    void promptSite(String site, String[] resources, PromptCallback callback);
    void promptPermissions(Set<String> permissions, PromptCallback callback);

}
