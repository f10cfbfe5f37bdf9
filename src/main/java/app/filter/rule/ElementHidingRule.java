/*
 * Parses one cosmetic filter line into a CSS selector and the domains it applies to, folding
 * exceptions into negated domains so an exception and a hiding rule share one shape. A rule with
 * null domains applies everywhere; a "~" entry marks a domain where the selector stays visible.
 */
package app.filter.rule;

/**
 * An element hiding filter, "domains##selector"; an exception ("#@#") or a "~domain" lists the
 * domain as "~domain", where the selector is not hidden.
 */
public class ElementHidingRule extends Item {
    public final String selector;
    public final String[] domains;

    public ElementHidingRule(String raw, String selector, String[] domains) {
        super(raw);
        this.selector = selector;
        this.domains = domains;
    }

    /** Parses a "##" or "#@#" filter, or returns null. */
    public static ElementHidingRule parse(String raw) {
        // The exception separator is looked for first; the chosen separator decides both where the
        // split happens and how many characters it spans.
        boolean exception = raw.contains("#@#");
        int index = raw.indexOf(exception ? "#@#" : "##");
        if (index < 0) {
            return null;
        }
        // Example: "example.com,~ads.org#@#.banner" gives selector ".banner" and, below, domains
        // "~example.com" and "~ads.org".
        String selector = raw.substring(index + (exception ? 3 : 2)).trim();
        if (selector.isEmpty()) {
            return null;
        }
        String[] domains = null;
        if (index > 0) {
            domains = raw.substring(0, index).split(",");
            for (int i = 0; i < domains.length; i++) {
                String domain = domains[i].trim();
                // An entry already starting with "~" is kept as it is rather than doubled.
                if (exception && !domain.startsWith("~")) {
                    domain = "~" + domain;
                }
                domains[i] = domain;
            }
        } else if (exception) {
            // A generic exception has no domain to list it under.
            return null;
        }
        return new ElementHidingRule(raw, selector, domains);
    }

    public String getSelector() {
        return selector;
    }

    public String[] getDomains() {
        return domains;
    }
}
