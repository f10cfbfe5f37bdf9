/*
 * Stand-in for the translation library the translate sheet uses (no registry serves it, and a
 * translation service can't be had here): a language the sheet offers, by code and shown name.
 */
package translate;

public class TranslateLanguage {
    public final String code;
    public String name;

    public TranslateLanguage(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return code;
    }
}
