/*
 * Converts URL items to and from a Bundle holding parallel arrays of URL strings and int where
 * codes.
 */
package app.ui.url;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class UrlListBundle {
    public static List<UrlItem> fromBundle(Bundle b) {
        if (b != null && b.containsKey("urls")) {
            String[] urls = b.getStringArray("urls");
            int[] wheres = b.getIntArray("wheres");

            List<UrlItem> res = new ArrayList<>();
            // Example: urls ["a", "", "b"] with wheres [1] give (a, 1) and (b, 2): empty URLs are
            // skipped, and a URL with no matching where gets 2.
            for (int i = 0; i < urls.length; ++ i) {
                if (urls[i].isEmpty()) {
                    continue;
                }
                res.add(new UrlItem(urls[i], i < wheres.length ? wheres[i] : 2));
            }
            return res;
        }
        return null;
    }

    public static Bundle toBundle(List<UrlItem> list) {
        // An empty list gives null rather than an empty bundle, and fromBundle maps a bundle
        // without urls back to null.
        if (list == null || list.isEmpty()) {
            return null;
        }

        Bundle b = new Bundle();

        int n = list.size();

        String[] urls = new String[n];
        int[] wheres = new int[n];

        for (int i = 0; i < n; ++ i) {
            UrlItem item = list.get(i);
            urls[i] = item.getUrl();
            wheres[i] = item.getWhere();
        }

        b.putStringArray("urls", urls);
        b.putIntArray("wheres", wheres);
        return b;
    }
}
