/*
 * Holds the five design bundles read from the app settings store and shares them among the design
 * pages and their preview. A page edits a bundle in place, then calls the matching setter. The
 * setter copies the bundle's flag into the held instance, writes it back to the store, raises
 * flag4 on ToolbarFlags and posts designChanged. applyDefaultDesign rewrites every bundle and
 * fires all change streams before the reset signal. All LiveData writes use setValue, so these
 * methods must run on the main thread.
 */
package app.design;

import androidx.lifecycle.LiveData;

import app.settings.store.BackgroundDesignInfo;
import app.settings.store.FavoritesDesignInfo;
import app.settings.store.LogoDesignInfo;
import app.settings.store.LogoStrokeDesignInfo;
import app.settings.store.LogoTextDesignInfo;
import app.di.AppAccessors;
import app.settings2.SettingsStore2;
import app.settings2.ToolbarFlags;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import timber.log.Timber;

/**
 *  设计-ViewModel 持有各类设置并 notify
 */
public class DesignViewModel extends ViewModel {
    
    /**
     * Observers are called on every setValue(true), even when the value is already true, so the
     * Boolean works as an event pulse rather than a state.
     */
    public final MutableLiveData<Boolean> designChanged = new MutableLiveData<>();
    public LiveData<Boolean> designChangedLive = designChanged;
    
    /**
     * Carries no payload; the setValue(null) in notifyReset is the whole event.
     */
    public final MutableLiveData<Void> resetSignal = new MutableLiveData<>();
    public LiveData<Void> resetSignalLive = resetSignal;

    public final MutableLiveData<Boolean> backgroundChanged = new MutableLiveData<>();
    public LiveData<Boolean> backgroundChangedLive = backgroundChanged;
    
    public final MutableLiveData<Boolean> iconChanged = new MutableLiveData<>();
    public LiveData<Boolean> iconChangedLive = iconChanged;

    /**
     * Store the constructor reads the five bundles from, and that every setter writes them back
     * to.
     */
    public final SettingsStore2 designManager;

    //whole design data bundles
    
    /**
     * Favorite / 快捷方式定制
     */
    public final FavoritesDesignInfo favoriteInfo;
    
    /**
     * Logo
     */
    public final LogoTextDesignInfo logoInfo;
    
    /**
     * Search bar
     */
    public final LogoStrokeDesignInfo searchBarInfo;
    
    /**
     * Custom design
     */
    public final LogoDesignInfo customInfo;

    /**
     * 背景
     */
    public final BackgroundDesignInfo backgroundInfo;

    /**
     * Reads each bundle once. The fields keep these same instances for the ViewModel's life, and
     * the design fragments get them through the getters and edit them directly.
     */
    public DesignViewModel() {
        designManager = AppAccessors.getAppSettingsAccess();
        
        favoriteInfo = designManager.getLayoutSettings();
        logoInfo = designManager.getHomeSkin();
        searchBarInfo = designManager.getColorScheme();
        customInfo = designManager.getSearchPart();
        backgroundInfo = designManager.getSettingsBundle();
    }

    //post a background change
    public void notifyBackgroundChanged() { backgroundChanged.setValue(true); }
    //background design snapshot.
    public BackgroundDesignInfo getBackgroundInfo() { return backgroundInfo; }
    //custom design snapshot.
    public LogoDesignInfo getCustomInfo() { return customInfo; }
    //favorite design snapshot.
    public FavoritesDesignInfo getFavoriteInfo() { return favoriteInfo; }
    //logo design snapshot.
    public LogoTextDesignInfo getLogoInfo() { return logoInfo; }
    //search bar design snapshot.
    public LogoStrokeDesignInfo getSearchBarInfo() { return searchBarInfo; }
    //post a design change
    public void notifyDesignChanged() { designChanged.setValue(true); }

    //reset design to default and notify views
    public void applyDefaultDesign() {
        // A cleared logo text and skin mode 0 match what LogoDesignFragment.resetLogo stores for
        // the default logo.
        designManager.setLogoText(null);
        designManager.setSkinMode(0);
        logoInfo.setFlag(193766400);
        designManager.setHomeSkin(logoInfo);
        designManager.setLayoutSettings(favoriteInfo);
        searchBarInfo.setFlag(2490468);
        designManager.setColorScheme(searchBarInfo);
        designManager.setBackgroundImage(null);
        // -1 is the int value of opaque white (Color.WHITE), the colour BackgroundFragment stores
        // for its default colour slot.
        designManager.setBackgroundColor(-1);
        favoriteInfo.setFlag(1638446);
        designManager.setLayoutSettings(favoriteInfo);
        customInfo.setFlag(0);
        designManager.setSearchPart(customInfo);
        backgroundInfo.setFlag(0);
        designManager.setSettingsBundle(backgroundInfo);
        // Raises both flag1 and flag4 on the shared ToolbarFlags, which the single setters and the
        // fragments otherwise raise separately.
        ToolbarFlags.getInstance().setFlag4(true).setFlag1(true);

        // All three change streams fire after the store writes and before the reset signal, so
        // observers already see the persisted values.
        backgroundChanged.setValue(true);
        designChanged.setValue(true);
        iconChanged.setValue(true);

        notifyReset();
    }

    //save background settings.
    public void setBackgroundDesign(BackgroundDesignInfo backgroundDesignInfo, boolean refresh) {
        // Only the flag is copied from the argument. The fragments pass the same instance they got
        // from getBackgroundInfo, so the copy changes nothing and the call mainly persists and
        // announces edits made in place.
        backgroundInfo.setFlag(backgroundDesignInfo.getFlag());
        designManager.setSettingsBundle(backgroundInfo);

        Timber.d("background design info: %s", backgroundInfo);
        ToolbarFlags.getInstance().setFlag4(true);

        // With refresh false no event is posted here; BackgroundFragment then posts reset and
        // designChanged itself after storing the colour and image.
        if (refresh) designChanged.setValue(true);
    }

    //save custom design
    public void setCustomDesign(LogoDesignInfo customDesignInfo) {
        // Same pattern as setBackgroundDesign, but this setter and the other three always post
        // designChanged.
        customInfo.setFlag(customDesignInfo.getFlag());
        designManager.setSearchPart(customInfo);

        Timber.d("custom design info: %s", customInfo);
        ToolbarFlags.getInstance().setFlag4(true);

        designChanged.setValue(true);
    }

    //save favorite design
    public void setFavoriteDesign(FavoritesDesignInfo favoriteDesignInfo) {
        favoriteInfo.setFlag(favoriteDesignInfo.getFlag());
        designManager.setLayoutSettings(favoriteInfo);

        Timber.d("favorite design info: %s", favoriteInfo);
        ToolbarFlags.getInstance().setFlag4(true);

        designChanged.setValue(true);
    }

    //save logo design
    public void setLogoDesign(LogoTextDesignInfo logoDesignInfo) {
        logoInfo.setFlag(logoDesignInfo.getFlag());
        designManager.setHomeSkin(logoInfo);

        Timber.d("logo design info: %s", logoInfo);
        ToolbarFlags.getInstance().setFlag4(true);

        designChanged.setValue(true);
    }

    //save search bar design
    public void setSearchBarDesign(LogoStrokeDesignInfo searchBarDesignInfo) {
        searchBarInfo.setFlag(searchBarDesignInfo.getFlag());
        designManager.setColorScheme(searchBarInfo);

        Timber.d("search bar design info: %s", searchBarInfo);
        ToolbarFlags.getInstance().setFlag4(true);

        designChanged.setValue(true);
    }

    //notify observers that the design was reset
    public void notifyReset() {
        // Observers receive null on each call, so they must treat the callback itself as the
        // signal and not read the value.
        resetSignal.setValue(null);
    }
}
