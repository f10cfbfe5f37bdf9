/*
 * Wraps a RuleEngine and exposes what a browser view needs: adding and removing single rules,
 * matching requests or URLs against network rules, building element-hiding CSS for a domain, and
 * exporting or importing rules as JSON. create wires the engine to an asset task source, a rule
 * file and a subscription file store. Every other method delegates to the shared filters field.
 * Subscription changes, allow-list changes and successful imports are followed by a reload so that
 * matching sees them.
 */
package app.filter;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.filter.rule.NetworkRule;
import app.filter.rule.RuleList;
import app.filter.engine.DefaultRuleEngine;
import app.filter.engine.RuleEngine;
import app.store.asset.AssetTaskSource;
import app.filter.engine.store.FileRuleStore;
import app.store.file.FileTaskStore;
import app.log.Logger2;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FilterEngine {

    public static final String TAG = "a";
    /**
     * A single response with an empty text/plain UTF-8 body, built once in the static block below.
     */
    public static final WebResourceResponse EMPTY_RESPONSE;

    static {
        byte[] buffer = "".getBytes(Charset.forName("UTF-8"));
        WebResourceResponse response = new WebResourceResponse("text/plain", "UTF-8",
                new ByteArrayInputStream(buffer));
        EMPTY_RESPONSE = response;
    }

    public final RuleEngine filters;

    public FilterEngine(RuleEngine entityList) {
        filters = entityList;
    }

    /**
     * filterPath backs the custom rule store and subscriptionPath the subscription store.
     * whiteList is passed straight to DefaultRuleEngine.
     */
    public static FilterEngine create(Context context, String filterPath, String subscriptionPath, boolean whiteList) {
        RuleEngine filters = new DefaultRuleEngine(new AssetTaskSource(context),
                new FileRuleStore(filterPath), new FileTaskStore(subscriptionPath), whiteList);
        return new FilterEngine(filters);
    }

    public void addRule(String filter) {
        // ignore invalid or comment filter.
        if (filter == null || filter.isEmpty() || (filter.charAt(0) == '!')) {
            return;
        }
        filters.addRule(filter);
    }

    public boolean hasHidingRules(String url) {
        return filters.findRule(url) != null;
    }

    /**
     * Builds up to two keys. custom holds the raw custom text, added only when it is non-empty and
     * either max is negative (no limit) or its length is at most max; with max 100 and 150
     * characters of text, custom is omitted. subscribed holds one normalized line per subscription
     * that has text. Any exception stops filling, and the partly filled object is still returned.
     */
    public JSONObject toJson(int max) {
        JSONObject json = new JSONObject();
        try {
            // for custom
            String content = filters.getRawText();
            if (!TextUtils.isEmpty(content) && ((max < 0) || (content.length() <= max))) {
                json.put("custom", content);
            }
            // for subscription
            List<RuleList> subList = filters.getSources();
            if (!subList.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (RuleList task : subList) {
                    if ((task.getText() != null) && !task.getText().isEmpty()) {
                        // Each subscription text is wrapped in a fresh RuleList, so normalize
                        // yields the one-line form that importJson splits on newlines and feeds to
                        // RuleList.parse.
                        RuleList tm = new RuleList(task.getText());
                        sb.append(tm.normalize()).append('\n');
                    }
                }
                json.put("subscribed", sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getCustomFilters() {
        return filters.getPath();
    }

    public String getHidingCss(String domain) {
        return filters.matchDomain(domain);
    }

    public List<RuleList> getSubscriptions() {
        return filters.getSources();
    }

    /** The rules of the enabled subscriptions, as counted at their last download. */
    public int getRuleCount() {
        int count = 0;
        for (RuleList list : getSubscriptions()) {
            count += list.isEnabled() ? list.getCount() : 0;
        }
        return count;
    }

    public boolean isUnsaved() {
        return filters.isUnsaved();
    }

    /**
     * The custom text goes to writeRaw. The subscribed string is split on newlines and each line
     * is parsed, skipping lines that parse to null, before addRules. Each part the engine accepts
     * adds one to count, and rebuild runs only if count is positive. An exception after custom was
     * accepted still leaves count at one, so rebuild still runs.
     */
    public boolean importJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        int count = 0;
        try {
            JSONObject object = new JSONObject(json);
            // org.json's isNull is true for a missing key and for a JSON null, so either case
            // skips this part.
            if (!object.isNull("custom")) {
                String text = object.optString("custom");
                if (filters.writeRaw(text)) {
                    ++count;
                }
            }
            if (!object.isNull("subscribed")) {
                List<RuleList> subList = new ArrayList<>();
                String content = object.optString("subscribed");
                String[] array = content.split("\n");
                for (String text : array) {
                    RuleList list = RuleList.parse(text);
                    if (list != null) {
                        subList.add(list);
                    }
                }
                if (filters.addRules(subList)) {
                    ++count;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (count > 0) {
            rebuild();
        }
        return count > 0;
    }

    public void rebuild() {
        long time = System.currentTimeMillis();
        filters.reload();
        Logger2.info(TAG, "load all filters done, cost: " + (System.currentTimeMillis() - time) + "ms");
    }

    public NetworkRule matchRequest(WebResourceRequest request, String pageUrl) {
        return filters.matchRequest(request, pageUrl);
    }

    public NetworkRule matchUrl(String url, String pageUrl) {
        return filters.matchUrl(url, pageUrl);
    }

    /**
     * The same guard as addRule applies, so null, empty and '!'-prefixed lines never reach the
     * engine.
     */
    public void removeRule(String filter) {
        if (filter == null || filter.isEmpty() || (filter.charAt(0) == '!')) {
            return;
        }
        filters.removeRule(filter);
    }

    /**
     * Reloads only when saveRules returns true; setUseAllowList below follows the same pattern.
     */
    public void updateSubscriptions(List<RuleList> subList) {
        if (filters.saveRules(subList)) {
            filters.reload();
        }
    }

    public void setUseAllowList(boolean enabled) {
        if (filters.setUseAllowList(enabled)) {
            filters.reload();
        }
    }

    /**
     * A matching exception rule allows the request. No match also allows it, so only a
     * non-exception match blocks.
     */
    public boolean shouldBlockRequest(WebResourceRequest request, String pageUrl) {
        NetworkRule rule = matchRequest(request, pageUrl);
        return rule != null && !rule.isException();
    }

    public boolean shouldBlockUrl(String url, String pageUrl) {
        NetworkRule rule = matchUrl(url, pageUrl);
        return rule != null && !rule.isException();
    }
}
