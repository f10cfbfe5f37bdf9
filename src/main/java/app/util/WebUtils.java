/*
 * Groups search-engine helpers: extractSearchParam recovers the typed query from a results URL by
 * matching it against an engine's URL template with a %@ placeholder, createEngine turns a stored
 * engine id into a SearchEngine, and getEngineItems builds the settings list of choices using the
 * same negative ids. The template's text before '?' decides whether a URL belongs to the engine,
 * and its parameter before %@ names the query key.
 */
package app.util;

import android.content.Context;

import app.search.engine.BaiduEngine;
import app.search.engine.BingEngine;
import app.search.engine.CustomEngine;
import app.search.engine.DuckDuckGoEngine;
import app.search.engine.GoogleEngine;
import app.search.engine.HaosouEngine;
import app.search.engine.SearchEngine;
import app.search.engine.ShenmaEngine;
import app.search.engine.SogouEngine;
import app.search.engine.StartpageEngine;
import app.search.engine.ToutiaoEngine;
import app.search.engine.YahooEngine;
import app.search.engine.YandexEngine;
import app.settings.db.SettingsData;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mark.viaa.gp.R;

public class WebUtils {

    public static String extractSearchParam(String url, String pattern) {
        // https://www.google.com.hk/search?q=test search
        // https://www.bing.com/xxx/search?q=chinese search
        if (url == null || url.isEmpty() ||
            pattern == null || pattern.isEmpty()) {
            return null;
        }

        int urlDomainEnd = url.indexOf('?');
        if (urlDomainEnd <= 0) {
            return null;
        }

        int patternDomainEnd = pattern.indexOf('?');
        if (patternDomainEnd <= 0) {
            return null;
        }

        boolean matchAll = false;
        if (patternDomainEnd == urlDomainEnd &&
            url.substring(0, urlDomainEnd).equals(pattern.substring(0, patternDomainEnd))) {
            matchAll = true;
        }

        if (!matchAll) {
            // 匹配第一个'.'之后的域名部分，如 "m.baidu.com" <-> "www.baidu.com"
            int urlDomainStart = url.indexOf('.');
            int patternDomainStart = pattern.indexOf('.');

            if (urlDomainStart <= 0 || patternDomainStart <= 0) {
                return null;
            }

            urlDomainStart++;
            patternDomainStart++;
            int end = urlDomainStart;
            while (end < urlDomainEnd && url.charAt(end) != '/') {
                if (url.charAt(end++) == '.') {
                    end = -1;
                    break;
                }
            }

            if (end != -1
                || patternDomainEnd - patternDomainStart != urlDomainEnd - urlDomainStart
                || !url.substring(urlDomainStart, urlDomainEnd).equals(pattern.substring(patternDomainStart, patternDomainEnd))) {
                return null;
            }
        }

        // 解析参数 e.g. https://bing.com/search?q=%@
        int searchKeyIndex = patternDomainEnd + 1;
        int nextParamIndex = pattern.indexOf("%@", searchKeyIndex);
        if (nextParamIndex < 0) {
            nextParamIndex = pattern.length();
        }
        // Walking back from %@ to the nearest '&' or '?' yields the key with its '=', e.g. "q="
        // from "search?form=X&q=%@"; with no %@ the key is the template's whole last parameter.
        int begin = nextParamIndex - 1;
        while (begin > 0 &&
            pattern.charAt(begin) != '&' &&
            pattern.charAt(begin) != '?') {
            begin--;
        }

        String searchKey = pattern.substring(begin + 1, nextParamIndex);
        int index = urlDomainEnd;
        while (true) {
            // The search starts at the URL's '?', so indexOf never returns 0 here and the loop
            // ends on -1 when the key is absent.
            index = url.indexOf(searchKey, index);
            if (index <= 0) {
                break;
            }

            char lastChar = url.charAt(index - 1);
            if (lastChar != '?' &&
                lastChar != '&') {
                // 匹配字符串相同，但前面不是'?'或者'&'，跳过后继续匹配，如 "gws_rd=ssl" 中的 "rd="
                index += searchKey.length();
                continue;
            }

            break;
        }

        if (index < 0) {
            return null;
        }

        // The value runs to the next '&' or the end of the URL; an empty value returns "", which
        // differs from the null returned for a non-matching URL.
        int keyEnd = index + searchKey.length();
        int end = url.indexOf('&', keyEnd);
        if (end < 0) {
            end = url.length();
        }
        if (keyEnd == end) {
            return "";
        }

        String keyword = url.substring(keyEnd, end);
        try {
            // Decoding turns '+' into spaces and %XX escapes into UTF-8 characters; a malformed
            // escape makes it throw, and the raw text is kept.
            keyword = URLDecoder.decode(keyword, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The markers are removed only when the keyword is longer than them (5 and 8 characters),
        // so a keyword exactly equal to one is kept.
        if (keyword.length() > 5) {
            keyword = keyword.replace("#ip=1", "");
        }

        if (keyword.length() > 8) {
            keyword = keyword.replace("#sbfbu=1", "");
        }
        return keyword;
    }

    public static SearchEngine createEngine(int engineId, String url) {
        // Non-negative ids, and the custom id -999 without a URL, fall back to -2 when
        // AppUtils.isChina() holds, else -1, which has no case and, like any other unlisted id,
        // reaches the GoogleEngine default.
        if (engineId >= 0 || (engineId == -999 && (url == null || url.isEmpty()))) {
            engineId = AppUtils.isChina() ? -2 : -1;
        }

        SearchEngine engine;
        switch (engineId) {
            case -999:
                engine = new CustomEngine(url);
                break;
            case -2:
                engine = new BaiduEngine();
                break;
            case -3:
                engine = new BingEngine();
                break;
            case -4:
                engine = new ShenmaEngine();
                break;
            case -5:
                engine = new HaosouEngine();
                break;
            case -6:
                engine = new SogouEngine();
                break;
            case -7:
                engine = new YandexEngine();
                break;
            case -8:
                engine = new YahooEngine();
                break;
            case -9:
                engine = new StartpageEngine();
                break;
            case -10:
                engine = new DuckDuckGoEngine();
                break;
            case -11:
                engine = new ToutiaoEngine();
                break;
            default:
                engine = new GoogleEngine();
                break;
        }

        return engine;
    }

    public static List<SettingsData> getEngineItems(Context context) {
        List<SettingsData> items = new ArrayList<>();
        items.add(SettingsData.createSimple(-999, context.getString(R.string.dz)));

        Locale locale = Locale.getDefault();
        String country = locale.getCountry().toUpperCase(Locale.ROOT);
        String lang = locale.getLanguage().toUpperCase(Locale.ROOT);
        // The order depends on the default locale: for zh_CN the list is -999, -2, -1, -3, -6,
        // -11, -4, -5, -10; for ru_RU it is -999, -1, -7, -2, -3, -8, -9, -10. Unlike
        // createEngine, this checks the locale country, not AppUtils.isChina().
        boolean isChinaDefault = "CN".equals(country);
        if (isChinaDefault) {
            items.add(SettingsData.createSimple(-2, context.getString(R.string.c9)));
        }

        items.add(SettingsData.createSimple(-1, context.getString(R.string.hx)));

        if ("RU".equals(lang)) {
            items.add(SettingsData.createSimple(-7, context.getString(R.string.tz)));
        }

        if (!isChinaDefault) {
            items.add(SettingsData.createSimple(-2, context.getString(R.string.c9)));
        }

        items.add(SettingsData.createSimple(-3, context.getString(R.string.c_)));
        if (isChinaDefault) {
            items.add(SettingsData.createSimple(-6, context.getString(R.string.p7)));
            items.add(SettingsData.createSimple(-11, context.getString(R.string.sn)));

            items.add(SettingsData.createSimple(-4, context.getString(R.string.oe)));
            items.add(SettingsData.createSimple(-5, context.getString(R.string.hz)));
        }

        if (!isChinaDefault) {
            items.add(SettingsData.createSimple(-8, context.getString(R.string.ty)));
            items.add(SettingsData.createSimple(-9, context.getString(R.string.pg)));
        }

        items.add(SettingsData.createSimple(-10, context.getString(R.string.gb)));

        return items;
    }
}
