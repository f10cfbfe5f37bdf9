/*
 * Callback for changes in whether the implementer is visible to the user.
 */
package app.ui.fragment;

public interface VisibilityListener {
    void onUserVisible(boolean visible);
}
