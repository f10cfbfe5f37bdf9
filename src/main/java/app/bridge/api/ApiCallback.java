package app.bridge.api;

/**
 * Callback interface for ScriptApi to delegate UI actions back to the host.
 */
public interface ApiCallback {
    /**
     * activate says whether the new tab should get focus.
     */
    void openInTab(String url, boolean activate);
    void setClipboard(String text, String mime);
    void startDownload(String url, String name);
}
