/*
 * Wraps the JSON text that XmlHttpRequest produces for the page's GM wrapper to parse.
 */
package app.bridge.api;

/**
 * A finished script request, as the JSON text the page's GM wrapper reads.
 */
public class XhrResponse {
    public final String text;

    public XhrResponse(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
