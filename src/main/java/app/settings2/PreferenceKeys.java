/*
 * Returns arrays of preference key names grouped into sets: one night-style key, keys for the home
 * page and its options, an empty set, and a longer list of app settings.
 */
package app.settings2;

public class PreferenceKeys {

    public static String[] nightCssKeys(){
        return new String[] {"nightcss"};
    }

    public static String[] homeKeys(){
        return new String[] {"home","searchurl","uastring","csstheme","taghome","dlmanager","language",
                "videoplayer"
        };
    }

    public static String[] emptyKeys() {
        return new String[] {};
    }

	/**
	 * A new array is built on each call, so a caller can change the result without affecting later
	 * calls.
	 */
	public static String[] settingKeys(){
		return new String[] {"appflag", "webflag", "fullscreenmode", "search2", "textsize", "uachoice",
		"screenOrientation","keyback","keyforward","keyhome", "keytab", "keymenu","gesturetoolbarleft",
		"gesturetoolbarright","urlbox","appui2","logochioce","urlbarcolor","fab","restoreclosedtabs","cleardata2","cleardataonexit2","version",
		"nightfilter", "bookmarksorder","favinfo","logoinfo2","searchinfo","custominfo","searchsuggestion"};
	}
}
