/*
 * Gives OpenSearchSuggestions the Baidu suggestion URL, which ends with an empty wd= parameter.
 */
package suggest.online;

/**
 * Baidu's online suggestions.
 */
public class BaiduSuggestions extends OpenSearchSuggestions {
    @Override
    public String getUrl() {
        return "https://suggestion.baidu.com/su?action=opensearch&ie=utf-8&wd=";
    }
}
