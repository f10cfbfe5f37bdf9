/*
 * Helpers for suggestion sources: joining several result lists, and fetching a web page as one
 * string over HTTP GET.
 */
package app.search.suggest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class SuggestionUtils {
    @SafeVarargs
    public static List<SearchSuggestion> merge(List<SearchSuggestion> ... suggestionsLists) {
        // The first non-empty list becomes the result and later lists are appended to it in place,
        // so the caller's list is changed. For example, merge(null, [a], [], [b]) returns the [a]
        // list, now holding [a, b]. If every list is null or empty, the result is null.
        List<SearchSuggestion> merged = null;
        for (final List<SearchSuggestion> suggestions : suggestionsLists) {
            if (suggestions == null) {
                continue;
            }
            if (suggestions.size() == 0) {
                continue;
            }
            if (merged == null) {
                merged = suggestions;
            } else {
                merged.addAll(suggestions);
            }
        }
        return merged;
    }

    /**
     * Returns null for a null or empty URL, a non-200 response or any exception. Lines are trimmed
     * and joined with no separator, and only a 3000 ms connect timeout is set.
     */
    public static String fetchPage(final String urlString, String charset) {
        if (urlString == null || urlString.isEmpty()) {
            return null;
        }
        if (charset == null || charset.isEmpty()) {
            charset = "UTF-8";
        }

        HttpURLConnection connection = null;
        StringBuilder builder = null;

        try {
            final URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(3000);

            connection.connect();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                builder = new StringBuilder();
                InputStreamReader inputStream = new InputStreamReader(connection.getInputStream(), charset);
                BufferedReader reader = new BufferedReader(inputStream);
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line.trim());
                }
                reader.close();
                inputStream.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is disconnected on every path, including failures.
            if (connection != null)
                connection.disconnect();
        }

        return builder == null ? null : builder.toString();
    }
}
