/*
 * Contract for code that takes an Intent and returns a boolean result.
 */
package app.ui.fragment;

import android.content.Intent;

public interface IntentHandler {
    boolean handleIntent(Intent intent);
}
