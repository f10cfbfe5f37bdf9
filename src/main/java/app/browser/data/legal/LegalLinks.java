/*
 * Holds the two legal-document URLs as an immutable pair exposed both as final fields and as
 * accessor methods.
 */
package app.browser.data.legal;

/**
 * Where the terms of use and the privacy policy are read.
 */
public class LegalLinks {
    public final String termsUrl;
    public final String privacyUrl;

    public LegalLinks(String termsUrl, String privacyUrl) {
        this.termsUrl = termsUrl;
        this.privacyUrl = privacyUrl;
    }

    public String termsUrl() {
        return termsUrl;
    }

    public String privacyUrl() {
        return privacyUrl;
    }
}
