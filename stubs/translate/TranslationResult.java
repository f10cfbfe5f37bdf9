/*
 * Stand-in for the translation library the translate sheet uses: one translation and the source
 * language it was taken from.
 */
package translate;

public class TranslationResult {
    public final String translatedText;
    public final String detectedLanguage;

    public TranslationResult(String translatedText, String detectedLanguage) {
        this.translatedText = translatedText;
        this.detectedLanguage = detectedLanguage;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public String getDetectedLanguage() {
        return detectedLanguage;
    }
}
