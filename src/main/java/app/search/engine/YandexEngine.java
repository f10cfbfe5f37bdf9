/*
 * Gives Yandex search URLs that differ by device: mobile uses the www host's touch path, and
 * desktop uses the bare host's plain search path.
 */
package app.search.engine;

public class YandexEngine implements SearchEngine {

    @Override
    public String getName() {
        return "yandex";
    }

    @Override
    public String getMobileSearchUrl() {
        return "https://www.yandex.ru/search/touch/?text=";
    }

    @Override
    public String getDesktopSearchUrl() {
        return "https://yandex.ru/search/?text=";
    }
}
