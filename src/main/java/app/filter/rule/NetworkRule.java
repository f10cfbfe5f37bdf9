/*
 * Turns one request filter line into flags, option bits and a pattern, then lazily into a
 * case-insensitive regex that matches request URLs. The constructor strips the exception prefix,
 * cuts and parses the "$" options and handles start anchors; parse rejects empty or uncompilable
 * rules. matches applies the cheap checks first (party, request type, page domain) and runs the
 * regex last.
 */
package app.filter.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A request filter: "@@" makes it an exception, "||" anchors it to a domain (kept as a single
 * "|" in the pattern), "^" is a separator, "*" any text, and "$" options limit it to request
 * types, third- or first-party requests and page domains.
 */
public class NetworkRule extends Item {
    /**
     * Request type bits; their order matches TYPE_NAMES, so name index i maps to bit 1 << i, e.g.
     * index 3 "xmlhttprequest" is 8, TYPE_XHR.
     */
    public static final int TYPE_SCRIPT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_STYLESHEET = 4;
    public static final int TYPE_XHR = 8;
    public static final int TYPE_SUBDOCUMENT = 16;
    public static final int TYPE_MEDIA = 32;
    public static final int TYPE_FONT = 64;
    public static final int TYPE_OTHER = 128;
    public static final int TYPE_DOCUMENT = 256;
    /**
     * Party and exception flags sit above bit 15 so the low 16 bits stay free for types.
     */
    public static final int THIRD_PARTY = 1 << 16;
    public static final int FIRST_PARTY = 1 << 17;
    /** Set on exceptions, so their options are never empty and they never become blocking domain anchors. */
    public static final int EXCEPTION = 1 << 18;
    public static final String[] TYPE_NAMES = {"script", "image", "stylesheet", "xmlhttprequest", "subdocument",
            "media", "font", "other", "document"};

    public boolean exception;
    public String pattern;
    public boolean startAnchor;
    public int options;
    public int excludedTypes;
    public String[] domains;
    public Pattern regex;

    public NetworkRule(String raw) {
        super(raw);
        String text = raw;
        if (text.startsWith("@@")) {
            exception = true;
            options |= EXCEPTION;
            text = text.substring(2);
        }
        int dollar = text.lastIndexOf('$');
        // A filter ending in "/" keeps its "$", so a regex form like "/ads$/" is not cut into
        // options.
        if (dollar >= 0 && !text.endsWith("/")) {
            parseOptions(text.substring(dollar + 1));
            text = text.substring(0, dollar);
        }
        // "||" keeps one "|" in the pattern, which compile turns into the scheme-and-subdomain
        // prefix; a lone "|" instead anchors the pattern at the start of the URL. Example:
        // "||ads.example.com^$script" leaves pattern "|ads.example.com^" with the TYPE_SCRIPT bit
        // set.
        if (text.startsWith("||")) {
            text = text.substring(1);
        } else if (text.startsWith("|")) {
            startAnchor = true;
            text = text.substring(1);
        }
        pattern = text;
    }

    /** Parses a request filter, or returns null for an empty or unusable one. */
    public static NetworkRule parse(String raw) {
        if (raw == null || raw.trim().isEmpty()) {
            return null;
        }
        NetworkRule rule = new NetworkRule(raw.trim());
        // A rule with neither pattern nor domains would match everything, so it is dropped; a
        // regex that fails to compile drops the rule as well.
        if (rule.pattern.isEmpty() && rule.domains == null) {
            return null;
        }
        try {
            rule.compile();
        } catch (RuntimeException e) {
            return null;
        }
        return rule;
    }

    public final void parseOptions(String text) {
        List<String> domainList = null;
        for (String option : text.split(",")) {
            // Options compare lowercased, and a leading "~" negates one; unknown names fall
            // through the type loop and are ignored.
            option = option.trim().toLowerCase(Locale.ROOT);
            boolean negated = option.startsWith("~");
            String name = negated ? option.substring(1) : option;
            if (name.equals("third-party")) {
                // "~third-party" means first-party only.
                options |= negated ? FIRST_PARTY : THIRD_PARTY;
            } else if (name.startsWith("domain=")) {
                // A later "domain=" option replaces the list from an earlier one; empty entries
                // from doubled "|" are skipped.
                domainList = new ArrayList<>();
                for (String domain : name.substring(7).split("\\|")) {
                    if (!domain.isEmpty()) {
                        domainList.add(domain);
                    }
                }
            } else {
                for (int i = 0; i < TYPE_NAMES.length; i++) {
                    if (TYPE_NAMES[i].equals(name)) {
                        if (negated) {
                            excludedTypes |= 1 << i;
                        } else {
                            options |= 1 << i;
                        }
                    }
                }
            }
        }
        // An empty domain list becomes null, which matches treats as no domain limit.
        domains = domainList == null || domainList.isEmpty() ? null : domainList.toArray(new String[0]);
    }

    public final Pattern compile() {
        // The compiled regex is cached, so later calls return the same Pattern.
        if (regex != null) {
            return regex;
        }
        String text = pattern;
        // A pattern wrapped in slashes is used as a raw regex; the length check keeps "/" and "//"
        // out of this path.
        if (text.length() > 2 && text.startsWith("/") && text.endsWith("/")) {
            regex = Pattern.compile(text.substring(1, text.length() - 1), Pattern.CASE_INSENSITIVE);
            return regex;
        }
        StringBuilder sb = new StringBuilder();
        int start = 0;
        if (text.startsWith("|")) {
            sb.append("^[a-z][a-z0-9+.-]*://([^/?#]*\\.)?");
            start = 1;
        } else if (startAnchor) {
            sb.append('^');
        }
        // A trailing "|" ends the match at the URL's end; the length check keeps a lone leading
        // "|" from counting as both anchors.
        boolean endAnchor = text.length() > start && text.endsWith("|");
        int end = endAnchor ? text.length() - 1 : text.length();
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            if (c == '*') {
                sb.append(".*");
            } else if (c == '^') {
                // "^" matches one character that is not a word character, ".", "%" or "-", or the
                // end of the URL.
                sb.append("(?:[^\\w.%-]|$)");
            } else {
                // Every other character is quoted, so regex metacharacters in the filter match
                // literally.
                sb.append(Pattern.quote(String.valueOf(c)));
            }
        }
        if (endAnchor) {
            sb.append('$');
        }
        regex = Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
        return regex;
    }

    public String getPattern() {
        return pattern;
    }

    public boolean isException() {
        return exception;
    }

    public int getOptions() {
        return options;
    }

    public String[] getDomains() {
        return domains;
    }

    public boolean matches(String url, String fromDomain, int requestType, boolean thirdParty) {
        if ((options & THIRD_PARTY) != 0 && !thirdParty || (options & FIRST_PARTY) != 0 && thirdParty) {
            return false;
        }
        // Only the low 16 bits are request types; when none are set the rule applies to every
        // type. Example: TYPE_SCRIPT | THIRD_PARTY gives types 1, so an image request (2) is
        // rejected.
        int types = options & 0xffff;
        if (types != 0 && (types & requestType) == 0 || (excludedTypes & requestType) != 0) {
            return false;
        }
        if (domains != null && !matchesDomain(fromDomain)) {
            return false;
        }
        // find, not matches, so an unanchored pattern may hit anywhere in the URL.
        return compile().matcher(url).find();
    }

    /**
     * Only called with non-null domains. A hit on a negated domain rejects at once; when any plain
     * domain is listed, at least one must hit. Example: "example.com" and "~shop.example.com"
     * accept "a.example.com" but reject "shop.example.com". A null fromDomain hits nothing, so it
     * passes only when every entry is negated.
     */
    public final boolean matchesDomain(String fromDomain) {
        boolean hasIncluded = false;
        boolean included = false;
        for (String domain : domains) {
            boolean negated = domain.startsWith("~");
            String name = negated ? domain.substring(1) : domain;
            boolean hit = fromDomain != null && (fromDomain.equals(name) || fromDomain.endsWith("." + name));
            if (negated && hit) {
                return false;
            }
            if (!negated) {
                hasIncluded = true;
                included |= hit;
            }
        }
        return !hasIncluded || included;
    }
}
