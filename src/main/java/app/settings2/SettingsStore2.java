/*
 * Interface over the app's stored settings, with typed getters and setters and JSON conversion.
 * The upgrade steps use it in read-change-write pairs, such as getHomeSkin with setHomeSkin and
 * getWebSettingsFlags with setWebSettingsFlags, and write every changed object back through its
 * setter. Design records and flag sets travel as whole objects, while most other settings are
 * single ints, booleans or strings.
 */
package app.settings2;

import android.content.Context;

import app.settings.store.BackgroundDesignInfo;
import app.settings.store.FavoritesDesignInfo;
import app.settings.store.LogoDesignInfo;
import app.settings.store.LogoStrokeDesignInfo;
import app.settings.store.LogoTextDesignInfo;
import app.state.State;

import org.json.JSONException;
import org.json.JSONObject;

public interface SettingsStore2 {

  int[] getColorList();

  boolean isStartupEnabled();

  int getSearchType();

  /**
   * Receives a whole LogoStrokeDesignInfo. HomeSkinUpgrade passes a new one, and ColorScaleUpgrade
   * passes one read from getColorScheme with its radius and both opacities rescaled.
   */
  void setColorScheme(LogoStrokeDesignInfo info);

  String getSettingsName();

  void setScrollMode(int mode);

  void setStartupMode(int mode);

  String getUserAgent();

  void setVideoQuality(int quality);

  void setEncoding(String encoding);

  void setTabCount(int count);

  void setZoomLevel(int level);

  /**
   * SearchEngineUpgrade passes negative ids from its locale tables, either -999 or a value from -1
   * to -10.
   */
  void setSearchEngine(int engine);

  int getWindowMode();

  String getSearchEngineName();

  void setTextZoom(int zoom);

  int getColorMode();

  void setSyncKey(String key);

  int getPopupMode();

  String getEncoding();

  int getTabCount();

  /**
   * Paired with setVersionInfo. VersionInfo.fromPackageInfo, one way to build a value for it,
   * returns null for a null PackageInfo.
   */
  VersionInfo getVersionInfo();

  String getSearchWord();

  void setAutoLogin(boolean autoLogin);

  void setColorMode(int mode);

  void setSearchMode(int mode);

  int getPageCount();

  void setVideoAutoplay(boolean autoplay);

  /**
   * HomeSkinUpgrade stores a new record here with radius 127 or 0. ColorScaleUpgrade reads it back
   * through getHomeSkin and rescales its radius unless the flag still matches.
   */
  void setHomeSkin(LogoTextDesignInfo info);

  void setTabLimit(int limit);

  int getSearchEngine();

  String getHomePageUrl();

  String getLogoText();

  String getHomePageTitle();

  int getSearchMode();

  /**
   * Declared to throw JSONException, so callers must catch it or pass it on. fromJson takes the
   * reverse direction and returns a boolean.
   */
  JSONObject toJson(boolean deviceSpecific) throws JSONException;

  void setUserAgent(String userAgent);

  void setSettingsName(String name);

  BackgroundDesignInfo getSettingsBundle();

  State getState();

  int getStartupMode();

  void setTabType(int type);

  void setRestoreUrl(String url);

  void setDownloadConfirm(boolean confirm);

  String getTheme();

  String getBookmarkUrl();

  int getFontSize();

  boolean isFirstRun();

  long getLongValue(String key);

  int getTabLimit();

  void setTabSize(int size);

  boolean isLegacyMode();

  boolean applyDesktopMode(boolean desktop);

  String getBookmarkFolder();

  boolean isDarkMode();

  int getTextSize();

  int getSavedVersion();

  int getLaunchCount();

  void setSearchWord(String word);

  void setBackgroundImage(String value);

  long getUpdateTime();

  int getVideoMode();

  LogoStrokeDesignInfo getColorScheme();

  void putLongValue(String key, long value);

  String getHomeLabel();

  /**
   * Holds the FavoritesDesignInfo that HomeSkinUpgrade writes with setLayoutSettings and that
   * ColorScaleUpgrade rescales.
   */
  FavoritesDesignInfo getLayoutSettings();

  int getToolbarMode();

  long getLongPref(String key);

  void setDualFlags(boolean left, boolean top);

  boolean isPrivate();

  void setPageZoom(int zoom);

  int getTextMode();

  void putLongPref(String key, long value);

  boolean isCustomized();

  /**
   * WebFlagUpgrade reads the flags here, changes only the mode B bits and stores them again with
   * setWebSettingsFlags. WebSettingsUpgrade skips this getter and replaces the flags with a set
   * built from 0.
   */
  WebSettingsFlags getWebSettingsFlags();

  void setTextMode(int mode);

  int getOrientation();

  int getDisplayMode();

  void setShowTitle(boolean showTitle);

  void setEncodingName(String name);

  void setPrivateMode(int mode);

  int getCustomize();

  void setOrientation(int orientation);

  void setShowToolbar(boolean showToolbar);

  String getCountry();

  void setSkinMode(int mode);

  void setPageColor(int color);

  boolean isOffline();

  void setPageMode(int mode);

  int getBackgroundMode();

  /**
   * HomeSkinUpgrade passes a LogoDesignInfo built with flag 0, whose search-part-hidden switch
   * comes from the old hidesearchpart key and is false by default.
   */
  void setSearchPart(LogoDesignInfo info);

  void setDownloadPath(String path);

  /** The app downloads go to: "" this browser, "system" Android's download manager, else an app's package. */
  String getDownloaderApp();

  void setDownloaderApp(String app);

  /** Where the app update check asks for the latest version. */
  String getUpdateServer();

  /**
   * Receives the FlagBits that ToolbarPrefsUpgrade fills from seven old preference keys.
   */
  void setToolbarSettings(FlagBits flags);

  void setDarkMode(boolean isDarkMode);

  String getLanguage();

  void setLanguage(String language);

  void setLogoMode(int mode);

  void setFontSize(int size);

  int getLogoMode();

  /**
   * Counterpart of setHomeSkin. ColorScaleUpgrade uses the returned record without a null check,
   * so it expects a stored record to exist.
   */
  LogoTextDesignInfo getHomeSkin();

  void setPageStyle(int style);

  boolean isMenuShown();

  void setHomePageUrl(String url);

  String getBackgroundImage();

  String getValue(String key);

  boolean isSynced();

  boolean isPopupBlocked();

  void setColorList(int[] colors);

  void commit();

  void reset();

  void setHomePageTitle(String title);

  boolean isPopupEnabled();

  void setTabMode(int mode);

  void setCustomMode(boolean value);

  String getSyncToken();

  int getTabMode();

  String getTitle();

  void setLayoutSettings(FavoritesDesignInfo info);

  void setNewsMode(int mode);

  void setVideoMode(int mode);

  int getVideoQuality();

  void setCookieMode(int mode);

  /**
   * Needs an Android Context, unlike the other getters here.
   */
  String getVersionLabel(Context context);

  boolean isDesktopMode();

  int getNewTabMode();

  void setOffline(boolean value);

  long getSyncTime();

  void setWindowMode(int mode);

  void setSettingsBundle(BackgroundDesignInfo info);

  void setLogoText(String text);

  int getSyncStatus();

  /**
   * When building the home skin record, HomeSkinUpgrade only tells skin mode 1 apart from every
   * other value.
   */
  int getSkinMode();

  void setTheme(String theme);

  void setVersionInfo(VersionInfo versionInfo);

  String getHomeTitle();

  /**
   * Takes a whole WebSettingsFlags set, as both web settings upgrade steps write it back.
   */
  void setWebSettingsFlags(WebSettingsFlags flags);

  boolean fromJson(JSONObject json);

  int getSearchIndex();

  void setBackgroundMode(int mode);

  int getTabType();

  void setHistoryEnabled(boolean enabled);

  void setSearchIndex(int index);

  int getPageSize();

  int getTabSize();

  void setLaunchCount(int value);

  void setEffectFlags(int flags);

  LogoDesignInfo getSearchPart();

  boolean isStatusBarHidden();

  void setUserName(String name);

  String getIconUrl();

  void setSearchType(int type);

  String getLoginToken();

  void clear();

  void setBookmarkFolder(String folder);

  // members the screens use beside those above
  int getTextZoom();
  int getUserAgentId();
  String getUserAgentExtra();
  boolean isNightMode();
  boolean isAdBlockEnabled();
  boolean isAcceptableAdsEnabled();
  void setAcceptableAdsEnabled(boolean enabled);
  int getFilterCount();
  void setFilterCount(int count);
  long getLastUpdated();
  /**
   * These are string-keyed timestamps, like getInterval and setInterval and the getLongValue,
   * putLongValue, getLongPref and putLongPref pairs, so one method pair serves many entries.
   */
  long getLastUpdateTime(String key);
  void setLastUpdateTime(String key, long time);
  int getFirstButtonAction();
  void setFirstButtonAction(int action);
  int getSecondButtonAction();
  void setSecondButtonAction(int action);
  int getThirdButtonAction();
  void setThirdButtonAction(int action);
  int getFourthButtonAction();
  void setFourthButtonAction(int action);
  int getFifthButtonAction();
  void setFifthButtonAction(int action);
  int getSwipeLeftAction();
  void setSwipeLeftAction(int action);
  int getSwipeRightAction();
  void setSwipeRightAction(int action);
  boolean isFirstToggleOn();
  void setFirstToggle(boolean on);
  boolean isSecondToggleOn();
  void setSecondToggle(boolean on);
  boolean isThirdToggleOn();
  void setThirdToggle(boolean on);
  boolean isDisplayToggleOn();
  void setDisplayToggle(boolean on);
  int getDimLevel();
  void setDimLevel(int level);
  boolean isHideLink();
  void setHideLink(boolean hide);
  int getSelectedFlags();
  void setSelectedFlags(int flags);
  int getSortOrder();
  void setSortOrder(int order);
  int loadViewMode();
  void saveViewMode(int mode);
  String getIconPackName();
  void setIconPackName(String name);
  String getDownloadPath();
  String getDownloadIds();
  void setDownloadIds(String ids);
  /**
   * Pending ids travel as a whole int array, as colors do with getColorList and setColorList.
   */
  int[] getPendingIds();
  void setPendingIds(int[] ids);
  int getBackgroundColor();
  void setBackgroundColor(int color);
  int getSearchPartId();
  void setSearchPartId(int id);
  String getSearchUrl();
  int getLinkOpenMode();
  int getReaderMode();
  boolean isAutoRefreshEnabled();
  boolean isJavaScriptEnabled();
  String getSettingsTag();
  boolean isAlgorithmicDarkening();
  boolean isBlackBackground();
  boolean isCustomAcceptLanguage();
  boolean isWebPageDarkening();
  String getSecretSeed();
  String getSecretSalt();
  boolean isLoggedIn();
  void setLoggedIn(boolean loggedIn);
  String getUsername();
  void setUsername(String name);
  String getPassword();
  void setPassword(String password);
  void setSavedVersion(int version);
  long getInterval(String key);
  void setInterval(String key, long interval);
  int getIgnoredSslErrors();
  int getSourceFlags();
  /** The account server's addresses, from the address setting of the chosen server. */
  app.data.links.LegalLinks getEndpoints();
  /** The account server chosen on the sync screen (R.array.c). */
  int getSyncServer();
  void setSyncServer(int server);
  /**
   * Both this method and getEndpoints return types named LegalLinks, but from different packages,
   * so each return type is written fully qualified.
   */
  app.browser.data.legal.LegalLinks getLinks();
  /** 1 once the terms are accepted. */
  int getConsentState();
  void setConsentState(int state);
  void setNightMode(boolean enabled);
  void setUserAgentId(int id);
}
