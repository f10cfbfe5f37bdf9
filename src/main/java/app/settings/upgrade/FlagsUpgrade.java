/*
 * Version 4 step that only sets bits 1 and 4 of the shared ToolbarFlags instance.
 */
package app.settings.upgrade;

import app.settings2.ToolbarFlags;

public class FlagsUpgrade implements Upgrade {
  public FlagsUpgrade() {
  }

  @Override
  public int getVersion() {
    return 4;
  }

  @Override
  public void run() {
    ToolbarFlags.getInstance().setFlag1(true).setFlag4(true);
  }
}
