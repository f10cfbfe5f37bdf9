package mark.via;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.settings2.SettingsStore2;

/**
 * The browser's main screen.
 */
public class Shell extends FragmentActivity {
    public SettingsStore2 settingsStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrowserApp.getComponent().injectShell(this);
    }

    public void applyCloudAction() {
    }

    public void onConsentAccepted() {
    }
}
