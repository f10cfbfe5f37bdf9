/*
 * Reads int and string values from a FlurryConfig, falling back to the caller's default when the
 * key is null or empty or no source was given.
 */
package app.log.config;

import com.flurry.android.FlurryConfig;

// Configuration provider backed by the remote config source
public class SourceConfigProvider implements ConfigProvider
{
    public final FlurryConfig source;

    public SourceConfigProvider(FlurryConfig source) { this.source = source; }

    @Override
    public int getInt(String key, int defaultValue)
    {
        // Checked first so a null source or blank key never reaches FlurryConfig.
        if (key == null || key.isEmpty() || source == null) { return defaultValue; }
        return source.getInt(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue)
    {
        if (key == null || key.isEmpty() || source == null) { return defaultValue; }
        return source.getString(key, defaultValue);
    }
}
