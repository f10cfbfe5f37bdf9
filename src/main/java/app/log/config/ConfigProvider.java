package app.log.config;

// Interface for providing configuration values
public interface ConfigProvider extends data.local.prefs.config.ConfigStore
{
    /**
     * Every lookup takes a fallback, so callers never need to handle a missing value.
     */
    int getInt(String key, int defaultValue);

    String getString(String key, String defaultValue);
}
