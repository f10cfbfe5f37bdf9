/*
 * Converts between locales, language tags and contexts: wrap gives a context whose resources use a
 * chosen language, and the other methods read the default locale or a context's locale.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    /** The context with its texts in the given language; "" keeps the system's. */
    public static Context wrap(Context base, String languageTag) {
        // Null counts the same as empty.
        if (languageTag == null || languageTag.isEmpty()) {
            return base;
        }
        // Copies the configuration so the base context's resources keep their own locale.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(languageTag));
        return base.createConfigurationContext(configuration);
    }

    /** The default locale as a language tag, such as "zh-CN". */
    public static String getLocale() {
        return Locale.getDefault().toLanguageTag();
    }

    /** The locale the context's resources use. */
    public static Locale getLocale(Context context) {
        // The first entry of the locale list is the one that resources resolve against first.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /** The user's languages in order of preference, as an Accept-Language list: "de-AT,fr". */
    public static String getLocales() {
        return LocaleList.getDefault().toLanguageTags();
    }

    /** The locale itself, or English for one without a language. */
    public static Locale resolveLocale(Locale locale) {
        // Null counts as having no language.
        return locale == null || locale.getLanguage().isEmpty() ? Locale.ENGLISH : locale;
    }

    public static String getLanguageCode(Locale locale) {
        return locale.getLanguage();
    }

    /** Today's date for file names, such as "2026-12-14". */
    public static String today() {
        // Locale.US keeps the digits ASCII whatever the default locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
