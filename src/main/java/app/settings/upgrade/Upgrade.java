/*
 * One settings upgrade step: getVersion names its version, and run carries it out.
 */
package app.settings.upgrade;

public interface Upgrade {

  int getVersion();

  void run();
}
