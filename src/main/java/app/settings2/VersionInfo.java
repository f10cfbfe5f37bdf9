/*
 * Holds a package's name, version name and version code, plus the leading number of the version
 * name, built from Android's PackageInfo.
 */
package app.settings2;

import android.content.pm.PackageInfo;
import android.os.Build;

import app.log.Logger2;

public class VersionInfo {
  public String packageName;
  public String versionName;
  public long versionCode;

  public int majorVersion;

  public static VersionInfo fromPackageInfo(PackageInfo packageInfo) {
    if (packageInfo == null) {
      return null;
    }

    // Text before the first dot becomes the major version, so 3.12.1 gives 3. No dot (even for
    // 12), a leading dot, or a non-number part such as x.1 leaves 0, the last after logging.
    // versionName must not be null.
    int sep = packageInfo.versionName.indexOf('.');
    int majorVersion = 0;
    if (sep > 0) {
      try {
        majorVersion = Integer.parseInt(packageInfo.versionName.substring(0, sep));
      } catch (NumberFormatException e) {
        Logger2.error(e);
      }
    }

    long versionCode = packageInfo.versionCode;
    // From Android P the long code, which also carries the major version code, replaces the older
    // int field.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      versionCode = packageInfo.getLongVersionCode();
    }

    return new VersionInfo(packageInfo.packageName, packageInfo.versionName,
      versionCode, majorVersion);
  }

  public VersionInfo(String packageName, String versionName, long versionCode, int majorVersion) {
    this.packageName = packageName;
    this.versionName = versionName;
    this.versionCode = versionCode;

    this.majorVersion = majorVersion;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getVersionName() {
    return versionName;
  }

  public long getVersionCode() {
    return versionCode;
  }

  /**
   * Checks the running device, not the package described here.
   */
  public boolean isAndroidQOrLater() {
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
  }
}
