/*
 * Points the inherited OpenSearch lookup at Google's suggestion endpoint, with the encoded query
 * appended after q=.
 */
package suggest.online;

/**
 * Google's online suggestions.
 */
public class GoogleSuggestions extends OpenSearchSuggestions {
    @Override
    public String getUrl() {
        // The query is appended directly, so the string must end with the q parameter's = sign.
        return "https://suggestqueries.google.com/complete/search?client=firefox&q=";
    }
}
