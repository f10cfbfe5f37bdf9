/*
 * Implements SettingsStore2 over a PrefStore, with a SettingsStore in front of it as a read cache.
 * Every typed read goes through intOf, longOf, boolOf or stringOf, which fill the cache from prefs
 * the first time a key is read. Every write goes through a put overload that updates the cache and
 * then prefs. Most accessors are thin getter and setter pairs over one fixed key and default.
 * Several values are packed ints wrapped in flag or design-info objects, and two lists are kept as
 * comma-joined strings. toJson and fromJson move keys to and from JSON, and writes are never
 * batched.
 */
package app.settings2;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import app.settings.store.BackgroundDesignInfo;
import app.settings.store.FavoritesDesignInfo;
import app.settings.store.LogoDesignInfo;
import app.settings.store.LogoStrokeDesignInfo;
import app.settings.store.LogoTextDesignInfo;
import app.state.State;

/**
 * The settings over the stored preferences, with an in-memory copy of each value read: plain
 * values under their keys, the web flags, toolbar bits and design infos packed in ints.
 */
public class SettingsStore2Impl implements SettingsStore2 {
  /**
   * Backing store that every write reaches and that reads fall back to when the cache does not
   * have the key.
   */
  private final PrefStore prefs;
  /**
   * Read cache in front of prefs; the typed readers fill it lazily, and every put overload updates
   * it first.
   */
  private final SettingsStore cache;

  public SettingsStore2Impl(PrefStore prefs, SettingsStore cache) {
    this.prefs = prefs;
    this.cache = cache;
  }

  @Override
  public int[] getColorList() {
    String value = stringOf("colorlist", "");
    // An empty string, which is also the default, gives an empty array instead of parsing a single
    // empty part.
    if (value.isEmpty()) {
      return new int[0];
    }
    String[] parts = value.split(",");
    int[] colors = new int[parts.length];
    for (int n = 0; n < parts.length; n++) {
      // The list is stored as ints joined by commas, for example "1,-2" becomes {1, -2}.
      // Integer.parseInt throws NumberFormatException on any part that is not a plain int, so one
      // bad entry makes the whole read fail.
      colors[n] = Integer.parseInt(parts[n]);
    }
    return colors;
  }
  @Override
  public boolean isStartupEnabled() {
    return boolOf("startupenabled", false);
  }
  @Override
  public int getSearchType() {
    return intOf("searchtype", 0);
  }
  @Override
  public void setColorScheme(LogoStrokeDesignInfo info) {
    // Design infos are stored as the packed int from getFlag, and getColorScheme rebuilds one from
    // the same "searchinfo" key.
    put("searchinfo", info.getFlag());
  }
  @Override
  public String getSettingsName() {
    return stringOf("settingsname", null);
  }
  @Override
  public void setScrollMode(int mode) {
    put("scrollmode", mode);
  }
  @Override
  public void setStartupMode(int mode) {
    put("startupmode", mode);
  }
  @Override
  public String getUserAgent() {
    return stringOf("uastring", null);
  }
  @Override
  public void setVideoQuality(int quality) {
    put("videoquality", quality);
  }
  @Override
  public void setEncoding(String encoding) {
    put("encoding", encoding);
  }
  @Override
  public void setTabCount(int count) {
    put("tabcount", count);
  }
  @Override
  public void setZoomLevel(int level) {
    put("zoomlevel", level);
  }
  @Override
  public void setSearchEngine(int engine) {
    put("search2", engine);
  }
  @Override
  public int getWindowMode() {
    return intOf("windowmode", 0);
  }
  @Override
  public String getSearchEngineName() {
    return stringOf("searchenginename", null);
  }
  @Override
  public void setTextZoom(int zoom) {
    put("textsize", zoom);
  }
  @Override
  public int getColorMode() {
    return intOf("colormode", 0);
  }
  @Override
  public void setSyncKey(String key) {
    put("synckey", key);
  }
  @Override
  public int getPopupMode() {
    return intOf("popupmode", 0);
  }
  @Override
  public String getEncoding() {
    return stringOf("encoding", null);
  }
  @Override
  public int getTabCount() {
    return intOf("tabcount", 0);
  }
  @Override
  public VersionInfo getVersionInfo() {
    String name = stringOf("versionname", null);
    // Returns null unless a version name is stored; when it is, the other three parts fall back to
    // null, 0L and 0 if missing.
    return name == null ? null : new VersionInfo(stringOf("packagename", null), name, longOf("versioncode", 0L), intOf("majorversion", 0));
  }
  @Override
  public String getSearchWord() {
    return stringOf("searchword", null);
  }
  @Override
  public void setAutoLogin(boolean autoLogin) {
    put("autologin", autoLogin);
  }
  @Override
  public void setColorMode(int mode) {
    put("colormode", mode);
  }
  @Override
  public void setSearchMode(int mode) {
    put("searchmode", mode);
  }
  @Override
  public int getPageCount() {
    return intOf("pagecount", 0);
  }
  @Override
  public void setVideoAutoplay(boolean autoplay) {
    put("videoautoplay", autoplay);
  }
  @Override
  public void setHomeSkin(LogoTextDesignInfo info) {
    put("logoinfo2", info.getFlag());
  }
  @Override
  public void setTabLimit(int limit) {
    put("tablimit", limit);
  }
  @Override
  public int getSearchEngine() {
    // The default of -1 applies when no engine is stored, and getSearchUrl passes it on to the
    // engine lookup.
    return intOf("search2", -1);
  }
  @Override
  public String getHomePageUrl() {
    return stringOf("home", null);
  }
  @Override
  public String getLogoText() {
    return stringOf("logotext", null);
  }
  @Override
  public String getHomePageTitle() {
    return stringOf("homepagetitle", null);
  }
  @Override
  public int getSearchMode() {
    return intOf("searchmode", 0);
  }
  @Override
  public JSONObject toJson(boolean deviceSpecific) throws JSONException {
    JSONObject json = new JSONObject();
    // With deviceSpecific true, the home keys are exported after the setting keys; otherwise only
    // the setting keys are exported.
    for (String key : deviceSpecific ? concat(PreferenceKeys.settingKeys(), PreferenceKeys.homeKeys()) : PreferenceKeys.settingKeys()) {
      // read goes to prefs directly and skips the cache. It returns null for a key with nothing
      // stored, so absent keys are left out of the JSON instead of being written as null.
      Object value = read(key);
      if (value != null) {
        json.put(key, value);
      }
    }
    return json;
  }
  @Override
  public void setUserAgent(String userAgent) {
    put("uastring", userAgent);
  }
  @Override
  public void setSettingsName(String name) {
    put("settingsname", name);
  }
  @Override
  public BackgroundDesignInfo getSettingsBundle() {
    return new BackgroundDesignInfo(intOf("backgroundinfo", 0));
  }
  @Override
  public State getState() {
    // Built from two separate reads of "version": the saved number, and whether it is zero.
    return new State(getSavedVersion(), isFirstRun());
  }
  @Override
  public int getStartupMode() {
    return intOf("startupmode", 0);
  }
  @Override
  public void setTabType(int type) {
    put("tabtype", type);
  }
  @Override
  public void setRestoreUrl(String url) {
    put("restoreurl", url);
  }
  @Override
  public void setDownloadConfirm(boolean confirm) {
    put("downloadconfirm", confirm);
  }
  @Override
  public String getTheme() {
    return stringOf("csstheme", null);
  }
  @Override
  public String getBookmarkUrl() {
    return stringOf("bookmarkurl", null);
  }
  @Override
  public int getFontSize() {
    return intOf("fontsize", 100);
  }
  @Override
  public boolean isFirstRun() {
    // A run counts as first while no version is saved, or while the saved version is 0, because
    // both cases read as 0.
    return intOf("version", 0) == 0;
  }
  @Override
  public long getLongValue(String key) {
    // getLongValue and getLongPref do the same lookup with a default of 0, under whatever key the
    // caller gives.
    return longOf(key, 0L);
  }
  @Override
  public int getTabLimit() {
    return intOf("tablimit", 0);
  }
  @Override
  public void setTabSize(int size) {
    put("tabsize", size);
  }
  @Override
  public boolean isLegacyMode() {
    return boolOf("legacymode", false);
  }
  @Override
  public boolean applyDesktopMode(boolean desktop) {
    WebSettingsFlags flags = getWebSettingsFlags();
    // The whole webflag int is read, changed and written back, so the other bits are kept. The
    // result tells whether desktop mode actually flipped, and the write happens even when it did
    // not.
    boolean changed = flags.isFlag2048() != desktop;
    flags.setFlag2048(desktop);
    setWebSettingsFlags(flags);
    return changed;
  }
  @Override
  public String getBookmarkFolder() {
    return stringOf("bookmarkfolder", null);
  }
  @Override
  public boolean isDarkMode() {
    return boolOf("darkmode", false);
  }
  @Override
  public int getTextSize() {
    // getTextZoom reads the same "textsize" key with a default of 100. With nothing stored, the
    // default of whichever is read first is what intOf puts into the cache.
    return intOf("textsize", 0);
  }
  @Override
  public int getSavedVersion() {
    return intOf("version", 0);
  }
  @Override
  public int getLaunchCount() {
    return intOf("launchcount", 0);
  }
  @Override
  public void setSearchWord(String word) {
    put("searchword", word);
  }
  @Override
  public void setBackgroundImage(String value) {
    put("backgroundimage", value);
  }
  @Override
  public long getUpdateTime() {
    return longOf("updatetime", 0L);
  }
  @Override
  public int getVideoMode() {
    return intOf("videomode", 0);
  }
  @Override
  public LogoStrokeDesignInfo getColorScheme() {
    return new LogoStrokeDesignInfo(intOf("searchinfo", 0));
  }
  @Override
  public void putLongValue(String key, long value) {
    put(key, value);
  }
  @Override
  public String getHomeLabel() {
    return stringOf("homelabel", null);
  }
  @Override
  public FavoritesDesignInfo getLayoutSettings() {
    return new FavoritesDesignInfo(intOf("favinfo", 0));
  }
  @Override
  public int getToolbarMode() {
    return intOf("toolbarmode", 0);
  }
  @Override
  public long getLongPref(String key) {
    return longOf(key, 0L);
  }
  @Override
  public void setDualFlags(boolean left, boolean top) {
    // The two flags are written as separate keys, each through its own put to both the cache and
    // prefs.
    put("dualflagleft", left);
    put("dualflagtop", top);
  }
  @Override
  public boolean isPrivate() {
    // Private mode is read as one bit of the webflag int, through WebSettingsFlags. setPrivateMode
    // writes a separate "privatemode" key that this getter does not read.
    return getWebSettingsFlags().isFlag64();
  }
  @Override
  public void setPageZoom(int zoom) {
    put("pagezoom", zoom);
  }
  @Override
  public int getTextMode() {
    return intOf("textmode", 0);
  }
  @Override
  public void putLongPref(String key, long value) {
    put(key, value);
  }
  @Override
  public boolean isCustomized() {
    return boolOf("customized", false);
  }
  @Override
  public WebSettingsFlags getWebSettingsFlags() {
    // The packed default applies only when no webflag is stored. getSettingsTag reads the same key
    // with the same default, so the two agree.
    return new WebSettingsFlags(intOf("webflag", 71329437));
  }
  @Override
  public void setTextMode(int mode) {
    put("textmode", mode);
  }
  @Override
  public int getOrientation() {
    return intOf("screenOrientation", -1);
  }
  @Override
  public int getDisplayMode() {
    return intOf("displaymode", 0);
  }
  @Override
  public void setShowTitle(boolean showTitle) {
    put("showtitle", showTitle);
  }
  @Override
  public void setEncodingName(String name) {
    put("encodingname", name);
  }
  @Override
  public void setPrivateMode(int mode) {
    put("privatemode", mode);
  }
  @Override
  public int getCustomize() {
    return intOf("customize", 0);
  }
  @Override
  public void setOrientation(int orientation) {
    put("screenOrientation", orientation);
  }
  @Override
  public void setShowToolbar(boolean showToolbar) {
    put("showtoolbar", showToolbar);
  }
  @Override
  public String getCountry() {
    return stringOf("country", null);
  }
  @Override
  public void setSkinMode(int mode) {
    // The key must match the one getSkinMode reads, spelling included.
    put("logochioce", mode);
  }
  @Override
  public void setPageColor(int color) {
    put("pagecolor", color);
  }
  @Override
  public boolean isOffline() {
    return boolOf("offline", false);
  }
  @Override
  public void setPageMode(int mode) {
    put("pagemode", mode);
  }
  @Override
  public int getBackgroundMode() {
    return intOf("backgroundmode", 0);
  }
  @Override
  public void setSearchPart(LogoDesignInfo info) {
    put("custominfo", info.getFlag());
  }
  @Override
  public void setDownloadPath(String path) {
    put("dlpath", path);
  }
  @Override
  public void setToolbarSettings(FlagBits flags) {
    // Toolbar settings are stored as the raw int from FlagBits.getBits.
    put("appflag", flags.getBits());
  }
  @Override
  public void setDarkMode(boolean isDarkMode) {
    put("darkmode", isDarkMode);
  }
  @Override
  public String getLanguage() {
    return stringOf("language", "");
  }
  @Override
  public void setLanguage(String language) {
    put("language", language);
  }
  @Override
  public void setLogoMode(int mode) {
    put("logomode", mode);
  }
  @Override
  public void setFontSize(int size) {
    put("fontsize", size);
  }
  @Override
  public int getLogoMode() {
    return intOf("logomode", 0);
  }
  @Override
  public LogoTextDesignInfo getHomeSkin() {
    return new LogoTextDesignInfo(intOf("logoinfo2", 0));
  }
  @Override
  public void setPageStyle(int style) {
    put("pagestyle", style);
  }
  @Override
  public boolean isMenuShown() {
    return boolOf("menushown", false);
  }
  @Override
  public void setHomePageUrl(String url) {
    put("home", url);
  }
  @Override
  public String getBackgroundImage() {
    return stringOf("backgroundimage", null);
  }
  @Override
  public String getValue(String key) {
    // Turns whatever type read finds into a string, for example a stored int 5 gives "5" and a
    // stored boolean gives "true". Returns null when nothing is stored.
    Object value = read(key);
    return value == null ? null : String.valueOf(value);
  }
  @Override
  public boolean isSynced() {
    return boolOf("synced", false);
  }
  @Override
  public boolean isPopupBlocked() {
    // isPopupEnabled returns the exact negation of this same bit, so the two can never disagree.
    return getWebSettingsFlags().isFlag32768();
  }
  @Override
  public void setColorList(int[] colors) {
    StringBuilder value = new StringBuilder();
    for (int color : colors) {
      // A comma goes before every element except the first, for example {1, -2} becomes "1,-2". An
      // empty array stores "", which getColorList reads back as an empty array.
      value.append(value.length() == 0 ? "" : ",").append(color);
    }
    put("colorlist", value.toString());
  }
  @Override
  public void commit() {
    // every setter writes through at once
  }
  @Override
  public void reset() {
    // reset writes null for the setting keys only and leaves the home keys, which clear also
    // covers.
    for (String key : PreferenceKeys.settingKeys()) {
      remove(key);
    }
  }
  @Override
  public void setHomePageTitle(String title) {
    put("homepagetitle", title);
  }
  @Override
  public boolean isPopupEnabled() {
    return !getWebSettingsFlags().isFlag32768();
  }
  @Override
  public void setTabMode(int mode) {
    put("tabmode", mode);
  }
  @Override
  public void setCustomMode(boolean value) {
    put("custommode", value);
  }
  @Override
  public String getSyncToken() {
    return stringOf("synctoken", null);
  }
  @Override
  public int getTabMode() {
    return intOf("tabmode", 0);
  }
  @Override
  public String getTitle() {
    return stringOf("title", null);
  }
  @Override
  public void setLayoutSettings(FavoritesDesignInfo info) {
    put("favinfo", info.getFlag());
  }
  @Override
  public void setNewsMode(int mode) {
    put("newsmode", mode);
  }
  @Override
  public void setVideoMode(int mode) {
    put("videomode", mode);
  }
  @Override
  public int getVideoQuality() {
    return intOf("videoquality", 0);
  }
  @Override
  public void setCookieMode(int mode) {
    put("cookiemode", mode);
  }
  @Override
  public String getVersionLabel(Context context) {
    VersionInfo info = getVersionInfo();
    // Falls back to a string resource when no version name is stored.
    return info == null ? context.getString(mark.viaa.gp.R.string.bz) : info.getVersionName();
  }
  @Override
  public boolean isDesktopMode() {
    return getWebSettingsFlags().isFlag2048();
  }
  @Override
  public int getNewTabMode() {
    return intOf("newtabmode", 0);
  }
  @Override
  public void setOffline(boolean value) {
    put("offline", value);
  }
  @Override
  public long getSyncTime() {
    return longOf("synctime", 0L);
  }
  @Override
  public void setWindowMode(int mode) {
    put("windowmode", mode);
  }
  @Override
  public void setSettingsBundle(BackgroundDesignInfo info) {
    put("backgroundinfo", info.getFlag());
  }
  @Override
  public void setLogoText(String text) {
    put("logotext", text);
  }
  @Override
  public int getSyncStatus() {
    return intOf("syncstatus", 0);
  }
  @Override
  public int getSkinMode() {
    return intOf("logochioce", 0);
  }
  @Override
  public void setTheme(String theme) {
    put("csstheme", theme);
  }
  @Override
  public void setVersionInfo(VersionInfo versionInfo) {
    // The four keys are written one at a time, and getVersionInfo reports a version only once
    // versionname is present.
    put("packagename", versionInfo.getPackageName());
    put("versionname", versionInfo.getVersionName());
    put("versioncode", versionInfo.getVersionCode());
    put("majorversion", versionInfo.majorVersion);
  }
  @Override
  public String getHomeTitle() {
    return stringOf("hometitle", null);
  }
  @Override
  public void setWebSettingsFlags(WebSettingsFlags flags) {
    // The whole int is written back, so callers should start from getWebSettingsFlags to keep the
    // bits they do not change.
    put("webflag", flags.getBits());
  }
  @Override
  public boolean fromJson(JSONObject json) {
    if (json == null) {
      // A null object returns false and writes nothing. Any other object returns true, even when
      // no key was copied.
      return false;
    }
    for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
      String key = keys.next();
      Object value = json.opt(key);
      // Only Boolean, Integer, Long and String values are copied, each through the matching put so
      // the cache and prefs agree. Any other type, such as Double, is skipped without notice. Keys
      // are not checked against PreferenceKeys, so every key in the JSON with one of those types
      // is written.
      if (value instanceof Boolean) {
        put(key, (Boolean) value);
      } else if (value instanceof Integer) {
        put(key, (Integer) value);
      } else if (value instanceof Long) {
        put(key, (Long) value);
      } else if (value instanceof String) {
        put(key, (String) value);
      }
    }
    return true;
  }
  @Override
  public int getSearchIndex() {
    return intOf("searchindex", 0);
  }
  @Override
  public void setBackgroundMode(int mode) {
    put("backgroundmode", mode);
  }
  @Override
  public int getTabType() {
    return intOf("tabtype", 0);
  }
  @Override
  public void setHistoryEnabled(boolean enabled) {
    put("historyenabled", enabled);
  }
  @Override
  public void setSearchIndex(int index) {
    put("searchindex", index);
  }
  @Override
  public int getPageSize() {
    return intOf("pagesize", 0);
  }
  @Override
  public int getTabSize() {
    return intOf("tabsize", 0);
  }
  @Override
  public void setLaunchCount(int value) {
    put("launchcount", value);
  }
  @Override
  public void setEffectFlags(int flags) {
    put("effectflags", flags);
  }
  @Override
  public LogoDesignInfo getSearchPart() {
    return new LogoDesignInfo(intOf("custominfo", 0));
  }
  @Override
  public boolean isStatusBarHidden() {
    return boolOf("statusbarhidden", false);
  }
  @Override
  public void setUserName(String name) {
    put("username", name);
  }
  @Override
  public String getIconUrl() {
    return stringOf("iconurl", null);
  }
  @Override
  public void setSearchType(int type) {
    put("searchtype", type);
  }
  @Override
  public String getLoginToken() {
    return stringOf("logintoken", null);
  }
  @Override
  public void clear() {
    // Unlike reset, this also covers the home keys.
    for (String key : concat(PreferenceKeys.settingKeys(), PreferenceKeys.homeKeys())) {
      remove(key);
    }
  }
  @Override
  public void setBookmarkFolder(String folder) {
    put("bookmarkfolder", folder);
  }
  @Override
  public int getTextZoom() {
    return intOf("textsize", 100);
  }
  @Override
  public int getUserAgentId() {
    // -1 means no agent is chosen, and getReaderMode maps that value to 0.
    return intOf("uachoice", -1);
  }
  @Override
  public void setUserAgentId(int id) {
    put("uachoice", id);
  }
  @Override
  public String getUserAgentExtra() {
    return stringOf("useragentextra", null);
  }
  @Override
  public boolean isNightMode() {
    return boolOf("nightmode", false);
  }
  @Override
  public boolean isAdBlockEnabled() {
    return getWebSettingsFlags().isFlag1();
  }
  @Override
  public boolean isAcceptableAdsEnabled() {
    // Acceptable ads count as enabled until a value is stored.
    return boolOf("acceptableads", true);
  }
  @Override
  public void setAcceptableAdsEnabled(boolean enabled) {
    put("acceptableads", enabled);
  }
  @Override
  public int getFilterCount() {
    return intOf("filtercount", 0);
  }
  @Override
  public void setFilterCount(int count) {
    put("filtercount", count);
  }
  @Override
  public long getLastUpdated() {
    // Reads the "lastupdate_filter_subscriptions" key through getLastUpdateTime.
    return getLastUpdateTime("filter_subscriptions");
  }
  @Override
  public long getLastUpdateTime(String key) {
    // Keys are prefixed, for example key "rules" reads "lastupdate_rules"; setLastUpdateTime
    // builds the same name.
    return longOf("lastupdate_" + key, 0L);
  }
  @Override
  public void setLastUpdateTime(String key, long time) {
    put("lastupdate_" + key, time);
  }
  @Override
  public int getFirstButtonAction() {
    // The five button keys default to 1 through 5 in order, so each button has a different default
    // value when nothing is stored.
    return intOf("keyback", 1);
  }
  @Override
  public void setFirstButtonAction(int action) {
    put("keyback", action);
  }
  @Override
  public int getSecondButtonAction() {
    return intOf("keyforward", 2);
  }
  @Override
  public void setSecondButtonAction(int action) {
    put("keyforward", action);
  }
  @Override
  public int getThirdButtonAction() {
    return intOf("keyhome", 3);
  }
  @Override
  public void setThirdButtonAction(int action) {
    put("keyhome", action);
  }
  @Override
  public int getFourthButtonAction() {
    return intOf("keytab", 4);
  }
  @Override
  public void setFourthButtonAction(int action) {
    put("keytab", action);
  }
  @Override
  public int getFifthButtonAction() {
    return intOf("keymenu", 5);
  }
  @Override
  public void setFifthButtonAction(int action) {
    put("keymenu", action);
  }
  @Override
  public int getSwipeLeftAction() {
    return intOf("gesturetoolbarleft", 0);
  }
  @Override
  public void setSwipeLeftAction(int action) {
    put("gesturetoolbarleft", action);
  }
  @Override
  public int getSwipeRightAction() {
    return intOf("gesturetoolbarright", 0);
  }
  @Override
  public void setSwipeRightAction(int action) {
    put("gesturetoolbarright", action);
  }
  @Override
  public boolean isFirstToggleOn() {
    // The first two toggles default to on, and the third defaults to off.
    return boolOf("fab", true);
  }
  @Override
  public void setFirstToggle(boolean on) {
    put("fab", on);
  }
  @Override
  public boolean isSecondToggleOn() {
    return boolOf("urlbox", true);
  }
  @Override
  public void setSecondToggle(boolean on) {
    put("urlbox", on);
  }
  @Override
  public boolean isThirdToggleOn() {
    return boolOf("appui2", false);
  }
  @Override
  public void setThirdToggle(boolean on) {
    put("appui2", on);
  }
  @Override
  public boolean isDisplayToggleOn() {
    // Shares the "algorithmicdarkening" key with isAlgorithmicDarkening, the same key that
    // setDisplayToggle writes.
    return isAlgorithmicDarkening();
  }
  @Override
  public void setDisplayToggle(boolean on) {
    put("algorithmicdarkening", on);
  }
  @Override
  public int getDimLevel() {
    return intOf("nightfilter", 0);
  }
  @Override
  public void setDimLevel(int level) {
    put("nightfilter", level);
  }
  @Override
  public boolean isHideLink() {
    return boolOf("hidelink", false);
  }
  @Override
  public void setHideLink(boolean hide) {
    put("hidelink", hide);
  }
  @Override
  public int getSelectedFlags() {
    // Returns the same "ignoredsslerrors" int that getIgnoredSslErrors reads and setSelectedFlags
    // writes.
    return getIgnoredSslErrors();
  }
  @Override
  public void setSelectedFlags(int flags) {
    put("ignoredsslerrors", flags);
  }
  @Override
  public int getSortOrder() {
    return intOf("bookmarksorder", 0);
  }
  @Override
  public void setSortOrder(int order) {
    put("bookmarksorder", order);
  }
  @Override
  public int loadViewMode() {
    // View mode and sort order share the "bookmarksorder" key, so saving one changes what the
    // other returns.
    return intOf("bookmarksorder", 0);
  }
  @Override
  public void saveViewMode(int mode) {
    put("bookmarksorder", mode);
  }
  @Override
  public String getIconPackName() {
    return stringOf("iconpack", "");
  }
  @Override
  public void setIconPackName(String name) {
    put("iconpack", name);
  }
  @Override
  public String getDownloadPath() {
    // The default is the platform's standard downloads directory name.
    return stringOf("dlpath", android.os.Environment.DIRECTORY_DOWNLOADS);
  }
  @Override
  public String getDownloaderApp() {
    return stringOf("dlmanager", "");
  }
  @Override
  public void setDownloaderApp(String app) {
    put("dlmanager", app);
  }
  @Override
  public String getUpdateServer() {
    // Uses the stored server setting, with a built-in default when none is saved.
    return stringOf("updateserver", "https://res.updates.example");
  }
  @Override
  public String getDownloadIds() {
    return stringOf("downloadids", "");
  }
  @Override
  public void setDownloadIds(String ids) {
    put("downloadids", ids);
  }
  @Override
  public int[] getPendingIds() {
    // Uses the same comma format as the color list: "3,7" gives {3, 7}, and a part that is not an
    // int throws NumberFormatException.
    String value = stringOf("pendingids", "");
    if (value.isEmpty()) {
      return new int[0];
    }
    String[] parts = value.split(",");
    int[] ids = new int[parts.length];
    for (int n = 0; n < parts.length; n++) {
      ids[n] = Integer.parseInt(parts[n]);
    }
    return ids;
  }
  @Override
  public void setPendingIds(int[] ids) {
    StringBuilder value = new StringBuilder();
    for (int id : ids) {
      // Joins the ids the same way as setColorList, so an empty array stores "".
      value.append(value.length() == 0 ? "" : ",").append(id);
    }
    put("pendingids", value.toString());
  }
  @Override
  public int getBackgroundColor() {
    return intOf("backgroundcolor", -1);
  }
  @Override
  public void setBackgroundColor(int color) {
    put("backgroundcolor", color);
  }
  @Override
  public int getSearchPartId() {
    return intOf("searchpartid", -1);
  }
  @Override
  public void setSearchPartId(int id) {
    put("searchpartid", id);
  }
  @Override
  public String getSearchUrl() {
    // Combines the engine index, whose default is -1, with any stored custom search URL, then asks
    // the resulting engine for its mobile search URL.
    return app.util.WebUtils.createEngine(getSearchEngine(), stringOf("searchurl", null)).getMobileSearchUrl();
  }
  @Override
  public int getLinkOpenMode() {
    return intOf("linkopenmode", 0);
  }
  @Override
  /** The menu's user-agent switch is on while an agent other than the default (-1) is chosen. */
  public int getReaderMode() {
    // Worked cases: id -1 returns 0, id 3 returns 3, and a stored 0 also returns 0.
    return getUserAgentId() == -1 ? 0 : getUserAgentId();
  }
  @Override
  public boolean isAutoRefreshEnabled() {
    // Returns the "nightmode" value and has no key of its own.
    return isNightMode();
  }
  @Override
  public void setNightMode(boolean enabled) {
    put("nightmode", enabled);
  }
  @Override
  public boolean isJavaScriptEnabled() {
    // JavaScript is another bit of the webflag int, read the same way as desktop and popup state.
    return getWebSettingsFlags().isFlag8();
  }
  @Override
  public String getSettingsTag() {
    // Changes whenever a global value the pages use changes, so open pages take it again.
    return "global:" + intOf("webflag", 71329437) + ":" + getTextZoom() + ":" + getUserAgent();
  }
  @Override
  public boolean isAlgorithmicDarkening() {
    return boolOf("algorithmicdarkening", false);
  }
  @Override
  public boolean isBlackBackground() {
    return boolOf("blackbackground", false);
  }
  @Override
  public boolean isCustomAcceptLanguage() {
    return boolOf("customacceptlanguage", false);
  }
  @Override
  public boolean isWebPageDarkening() {
    return boolOf("webpagedarkening", false);
  }
  @Override
  public String getSecretSeed() {
    // The value is generated and stored on first read, so every later read returns the same value.
    return secret("secretseed");
  }
  @Override
  public String getSecretSalt() {
    return secret("secretsalt");
  }
  @Override
  public boolean isLoggedIn() {
    return boolOf("loggedin", false);
  }
  @Override
  public void setLoggedIn(boolean loggedIn) {
    put("loggedin", loggedIn);
  }
  @Override
  public String getUsername() {
    return stringOf("username", null);
  }
  @Override
  public void setUsername(String name) {
    put("username", name);
  }
  @Override
  public String getPassword() {
    return stringOf("password", null);
  }
  @Override
  public void setPassword(String password) {
    put("password", password);
  }
  @Override
  public void setSavedVersion(int version) {
    put("version", version);
  }
  @Override
  public long getInterval(String key) {
    // Interval and long-pref accessors use the caller's key as given, so they can reach any key,
    // including fixed keys used elsewhere in this class.
    return longOf(key, 0L);
  }
  @Override
  public void setInterval(String key, long interval) {
    put(key, interval);
  }
  @Override
  public int getIgnoredSslErrors() {
    return intOf("ignoredsslerrors", 0);
  }
  @Override
  public int getSourceFlags() {
    return intOf("searchsuggestion", 31);
  }

  private int intOf(String key, int def) {
    // On a cache miss, copies the prefs value, or def when prefs has none, into the cache. After
    // that, prefs is no longer consulted for the key.
    if (!cache.contains(key)) {
      cache.putInt(key, prefs.getInt(key, def));
    }
    return cache.getInt(key, def);
  }

  private void put(String key, int value) {
    // Writes through to both stores, keeping the cache in step with prefs; every setter in the
    // class ends in this or a sibling overload.
    cache.putInt(key, value);
    prefs.putInt2(key, value);
  }

  private long longOf(String key, long def) {
    // The same lazy fill as intOf, for long values.
    if (!cache.contains(key)) {
      cache.putLong(key, prefs.getLong(key, def));
    }
    return cache.getLong(key, def);
  }

  private void put(String key, long value) {
    cache.putLong(key, value);
    prefs.putLong2(key, value);
  }

  private boolean boolOf(String key, boolean def) {
    // The same lazy fill as intOf, for boolean values.
    if (!cache.contains(key)) {
      cache.putBoolean(key, prefs.getBoolean(key, def));
    }
    return cache.getBoolean(key, def);
  }

  private void put(String key, boolean value) {
    cache.putBoolean(key, value);
    prefs.putBoolean2(key, value);
  }

  private String stringOf(String key, String def) {
    // The same lazy fill as intOf, for strings; a null default may leave null in the cache.
    if (!cache.contains(key)) {
      cache.putString(key, prefs.getString(key, def));
    }
    return cache.getString(key, def);
  }

  private void put(String key, String value) {
    cache.putString(key, value);
    prefs.putString2(key, value);
  }

  /** The stored value of a key, whatever its type; null when none is stored. */
  private Object read(String key) {
    // Presence is checked first, so a missing key gives null instead of a typed default.
    if (!prefs.contains(key)) {
      return null;
    }
    // Types are tried in the order int, long, boolean, string. When a getter throws
    // ClassCastException, the loop moves to the next probe. The last probe always reads a string,
    // and if that throws too, the method returns null.
    for (Object probe : new Object[]{0, 0L, false, ""}) {
      try {
        if (probe instanceof Integer) return prefs.getInt(key, 0);
        if (probe instanceof Long) return prefs.getLong(key, 0L);
        if (probe instanceof Boolean) return prefs.getBoolean(key, false);
        return prefs.getString(key, null);
      } catch (ClassCastException wrongType) {
        // try the next type
      }
    }
    return null;
  }

  private void remove(String key) {
    // Removal writes a null string to both the cache and prefs instead of deleting the key.
    cache.putString(key, null);
    prefs.putString2(key, null);
  }

  /** A random value made once and kept, for keys that protect stored secrets. */
  @Override
  public app.data.links.LegalLinks getEndpoints() {
    // Each server of R.array.c has its address setting; both default to this machine.
    return new app.data.links.LegalLinks(stringOf(getSyncServer() == 0 ? "syncserver" : "syncbackupserver", "http://127.0.0.1:8080/"));
  }
  @Override
  public int getSyncServer() {
    // 0 makes getEndpoints use the "syncserver" key, and any other value makes it use the backup
    // key.
    return intOf("syncserverchoice", 0);
  }
  @Override
  public void setSyncServer(int server) {
    put("syncserverchoice", server);
  }

  @Override
  public app.browser.data.legal.LegalLinks getLinks() {
    // Both URLs come from stored settings, with built-in defaults when none are saved.
    return new app.browser.data.legal.LegalLinks(stringOf("termsurl", "https://legal.example/terms"),
        stringOf("privacyurl", "https://legal.example/privacy"));
  }

  @Override
  public int getConsentState() {
    // The consent state is 0 until one is stored.
    return intOf("consent", 0);
  }

  @Override
  public void setConsentState(int state) {
    put("consent", state);
  }

  private String secret(String key) {
    String value = stringOf(key, null);
    if (value == null) {
      // UUID.randomUUID returns a random UUID string, which is stored through put so the cache and
      // prefs both keep it.
      put(key, value = UUID.randomUUID().toString());
    }
    return value;
  }

  private static String[] concat(String[] a, String[] b) {
    // Items of a come first, then items of b; for example, lengths 3 and 2 give a 5-slot array.
    String[] all = new String[a.length + b.length];
    System.arraycopy(a, 0, all, 0, a.length);
    System.arraycopy(b, 0, all, a.length, b.length);
    return all;
  }
}
