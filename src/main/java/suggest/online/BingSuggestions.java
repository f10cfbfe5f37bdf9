/*
 * Points the inherited OpenSearch lookup at Bing's suggestion endpoint, with the encoded query
 * appended after query=.
 */
package suggest.online;

/**
 * Bing's online suggestions.
 */
public class BingSuggestions extends OpenSearchSuggestions {
    @Override
    public String getUrl() {
        // The query is appended directly, so the string must end with the query parameter's =
        // sign.
        return "https://api.bing.com/osjson.aspx?query=";
    }
}
