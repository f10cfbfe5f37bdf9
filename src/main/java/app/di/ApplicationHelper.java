/*
 * Setup hooks for an Application and an Activity; both bodies are empty.
 */
package app.di;

import android.app.Activity;
import android.app.Application;

public class ApplicationHelper {

  public static void initApplication(Application application) {
  }

  public static void initActivity(Activity activity) {
  }
}
