/*
 * Builds the login, sync and download addresses by appending fixed paths to one base that always
 * ends in a slash.
 */
package app.data.links;

/**
 * The account server's addresses, under the base URL the settings give.
 */
public class LegalLinks {
    public final String baseUrl;

    public LegalLinks(String baseUrl) {
        // A base of "a" and a base of "a/" both become "a/", so "a" yields "a/login?".
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public String getLoginUrl() {
        return baseUrl + "login?";
    }

    public String getSyncUrl() {
        return baseUrl + "sync";
    }

    public String getDownloadUrl() {
        return baseUrl + "download?";
    }
}
