/*
 * Ignores every key and returns the caller's default, so reads work with no config source at all.
 */
package app.log.config;

// Default configuration provider, return given values
public class DefaultConfigProvider implements ConfigProvider
{
    @Override
    public int getInt(String key, int defaultValue)
    {
        return defaultValue;
    }

    @Override
    public String getString(String key, String defaultValue)
    {
        return defaultValue;
    }
}
