/*
 * Stand-in for the translation library's Lingva translator, which asks a translation server that
 * can't be had here. It offers the languages such a server names, in the user's language, and
 * "translates" by marking the text with the target language's code: the sheet's own flow (pickers,
 * swap, cache, copy) runs against it, not a real translation.
 */
package translate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LingvaTranslator {
    public static final String[] CODES = {"en", "de", "es", "fr", "it", "ja", "ko", "pt", "ru", "zh", "zh_HANT"};

    public final Locale locale;

    public LingvaTranslator(Locale locale) {
        this.locale = locale;
    }

    public List<TranslateLanguage> getTargetLanguages() {
        List<TranslateLanguage> languages = new ArrayList<>();
        for (String code : CODES) {
            Locale language = Locale.forLanguageTag(code.equals("zh_HANT") ? "zh-Hant" : code);
            languages.add(new TranslateLanguage(code, language.getDisplayName(locale)));
        }
        return languages;
    }

    /** The target languages after "auto", the detected source. */
    public List<TranslateLanguage> getSourceLanguages() {
        List<TranslateLanguage> languages = getTargetLanguages();
        languages.add(0, new TranslateLanguage("auto", "auto"));
        return languages;
    }

    /** Null for empty text; an "auto" source is taken to be English. */
    public TranslationResult translate(String query, String source, String target) {
        if (query == null || query.trim().isEmpty()) {
            return null;
        }
        return new TranslationResult("[" + target + "] " + query, "auto".equals(source) ? "en" : source);
    }
}
