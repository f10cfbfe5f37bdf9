/*
 * Stand-in for the translation library's caching translator: it keeps each translation of the
 * wrapped translator and finds languages by code, never answering null.
 */
package translate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CachingTranslator {
    public final LingvaTranslator translator;
    public final Map<String, TranslationResult> cache = new HashMap<>();

    public CachingTranslator(LingvaTranslator translator) {
        this.translator = translator;
    }

    public List<TranslateLanguage> getSourceLanguages() {
        return translator.getSourceLanguages();
    }

    public List<TranslateLanguage> getTargetLanguages() {
        return translator.getTargetLanguages();
    }

    /** The source language with this code, else "auto". */
    public TranslateLanguage findSourceLanguage(String code) {
        return find(getSourceLanguages(), code);
    }

    /** The target language with this code, else the first one (English). */
    public TranslateLanguage findTargetLanguage(String code) {
        return find(getTargetLanguages(), code);
    }

    public static TranslateLanguage find(List<TranslateLanguage> languages, String code) {
        for (TranslateLanguage language : languages) {
            if (language.getCode().equals(code)) {
                return language;
            }
        }
        return languages.get(0);
    }

    public TranslationResult translate(String query, String source, String target) {
        String key = source + "\n" + target + "\n" + query;
        TranslationResult result = cache.get(key);
        if (result == null) {
            result = translator.translate(query, source, target);
            if (result != null) {
                cache.put(key, result);
            }
        }
        return result;
    }
}
