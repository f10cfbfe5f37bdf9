/*
 * Describes the built-in filter subscriptions and where each keeps its rules: a file next to the
 * subscriptions file, whose path is also the key that CacheUtils.loadItems reads.
 */
package app.log;

import app.filter.rule.RuleList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Where subscriptions keep their rules, and the well-known lists offered for the user's locale.
 */
public class PathKeys {
    /** The key a subscription's rules are loaded under: its rules file. */
    public static String keyOf(String path) {
        // An identity mapping; loadItems relies on the key being a readable file path.
        return path;
    }

    /** The lists offered to subscribe to, with files beside the subscriptions file. */
    public static List<RuleList> load(String subscribedFile, Locale locale) {
        // If the subscriptions file is given without a folder, its parent is null and the list
        // files resolve as bare relative names.
        File dir = new File(subscribedFile).getParentFile();
        List<RuleList> lists = new ArrayList<>();
        lists.add(new RuleList("https://easylist.to/easylist/easylist.txt", "EasyList",
                new File(dir, "easylist.txt").getPath()));
        lists.add(new RuleList("https://easylist.to/easylist/easyprivacy.txt", "EasyPrivacy",
                new File(dir, "easyprivacy.txt").getPath()));
        // The extra regional list is added only when the locale's language code is "zh".
        if ("zh".equals(locale.getLanguage())) {
            lists.add(new RuleList("https://easylist-downloads.adblockplus.org/easylistchina.txt", "EasyList China",
                    new File(dir, "easylistchina.txt").getPath()));
        }
        // Every offered list gets its key from its path, so loading by key reads that list's file.
        for (RuleList list : lists) {
            list.setKey(keyOf(list.getPath()));
        }
        return lists;
    }
}
