/*
 * Settings for EventLogger.init: debugMode turns on the SDK's own log output, level sets its log
 * level, and sendEnabled turns on capture of uncaught exceptions; Builder supplies defaults for
 * the last three.
 */
package app.log2;

import android.content.Context;

// Logger configuration
public class LogConfig
{
    public final Context context;
    public final String appId;
    public final boolean debugMode;
    public final int level;
    public final boolean sendEnabled;

    /**
     * The two booleans sit on either side of level, so swapped arguments still compile; the
     * Builder's named setters keep them apart.
     */
    public LogConfig(Context context, String appId, boolean dm, int level, boolean se)
    {
        this.context = context;
        this.appId = appId;
        this.debugMode = dm;
        this.level = level;
        this.sendEnabled = se;
    }

    public Context getContext() { return context; }

    public String getAppId() { return appId; }

    public int getLevel() { return level; }

    public boolean isSendEnabled() { return sendEnabled; }

    public boolean isDebugMode() { return debugMode; }

    public static class Builder
    {
        public final Context context;
        public final String appId;
        public boolean debugMode = false;
        /**
         * Unset options stay at debugMode false, level 5 and sendEnabled false; new Builder(ctx,
         * id).setDebugMode(true).build() yields debug on, level 5, sending off.
         */
        public int level = 5;
        public boolean sendEnabled = false;

        public Builder(Context context, String appId)
        {
            this.context = context;
            this.appId = appId;
        }

        public LogConfig build() { return new LogConfig(context, appId, debugMode, level, sendEnabled); }

        public Builder setSendEnabled(boolean se)
        {
            this.sendEnabled = se;
            return this;
        }

        public Builder setDebugMode(boolean dm)
        {
            this.debugMode = dm;
            return this;
        }

        public Builder setLevel(int level)
        {
            this.level = level;
            return this;
        }
    }
}
