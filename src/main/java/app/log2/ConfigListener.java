package app.log2;

import app.log.config.ConfigProvider;

// Listener for configuration loading
public interface ConfigListener
{
    /**
     * The provider falls back to the caller's defaults when it cannot supply a value.
     */
    void onConfigLoaded(ConfigProvider provider);
}
