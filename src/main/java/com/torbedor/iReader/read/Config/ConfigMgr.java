/*
 * Keeps one shared instance, built on first use from the "config" preferences file, holding the
 * general and reading settings plus the reader's themes, styles and layouts. The constructor
 * registers six themes and four built-in styles, each of which also yields a layout of the same
 * name. It then builds the reader's own style, layout and theme from stored values, falling back
 * to "style_default" and "theme_bg1", so those must be registered first. ConfigChanger edits the
 * "theme_user" entries in place and calls saveUserConfig to store them under the keys the
 * constructor reads.
 */
package com.torbedor.iReader.read.Config;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.IreaderApplication;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lc.ReadLayout;
import lc.ReadStyle;
import lc.ReadStyleItem;
import lc.StyleInfo;
import lc.UserStoreConfig;

/**
 * The app's settings, read once from their SharedPreferences file on first use, and the reader's built-in
 * themes (colours), styles (spacing) and layouts (margins), with the reader's own one of each ("theme_user").
 */
public class ConfigMgr {
    /** The preferences file of the settings. */
    public static final String PREFS_NAME = "config";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ConfigMgr sInstance;

    private final SharedPreferences mPrefs;
    private final Config_General mGeneralConfig;
    private Config_Read mReadConfig;
    /** A book is being opened while the shelf's backup is restored. */
    public boolean mBakDBBookOpening;

    /**
     * LinkedHashMap keeps insertion order, so menus list items in the order the constructor adds
     * them.
     */
    private final LinkedHashMap<String, ReadStyleItem> mThemes = new LinkedHashMap<String, ReadStyleItem>();
    private final LinkedHashMap<String, ReadStyleItem> mStyles = new LinkedHashMap<String, ReadStyleItem>();
    private final LinkedHashMap<String, ReadStyleItem> mLayouts = new LinkedHashMap<String, ReadStyleItem>();
    private final HashMap<String, StyleInfo> mThemeInfos = new HashMap<String, StyleInfo>();
    private final HashMap<String, ReadStyle> mStyleInfos = new HashMap<String, ReadStyle>();
    private final HashMap<String, ReadLayout> mLayoutInfos = new HashMap<String, ReadLayout>();
    /**
     * The colours of "theme_user" live only here and not in mThemeInfos, so getTheme("theme_user")
     * falls back to "theme_bg1"; buildRenderConfig reads this object directly for that theme.
     */
    private final UserStoreConfig mUserStore = new UserStoreConfig();

    private ConfigMgr(SharedPreferences prefs) {
        mPrefs = prefs;
        mGeneralConfig = new Config_General(prefs);
        addTheme("theme_bg1", "theme_bg1", 0xFFF4EFE4, 0xFF333333);
        addTheme("theme_bg2", "theme_bg2", 0xFFCCE8CF, 0xFF2B3A2B);
        addTheme("theme_bg3", "theme_bg3", 0xFFE8D9B5, 0xFF3B2E1A);
        addTheme("theme_bg4", "theme_bg4", 0xFFF4E1E1, 0xFF4A2F2F);
        addTheme("theme_bg5", "theme_bg5", 0xFFD9E3EA, 0xFF1F2D3A);
        // Registered under the night prefix itself, so choosing it makes Config_Read.isNightMode
        // true.
        addTheme(Config_Read.NIGHT_THEME_PREFIX, "theme_bg_yejian", 0xFF1C1C1E, 0xFF6E6E6E);
        // Arguments are line space, section space, then top/bottom and side margins in inches;
        // buildRenderConfig multiplies margins by the screen's dpi, e.g. 0.30 × 320 ydpi = 96 px.
        addStyle("style_default", "def", 0.5f, 1.0f, 0.30f, 0.20f);
        addStyle("style_publish", "publish", 0.4f, 0.8f, 0.35f, 0.25f);
        addStyle("style_web", "web", 0.6f, 1.2f, 0.25f, 0.15f);
        addStyle("style_fresh", "fresh", 0.8f, 1.6f, 0.40f, 0.30f);
        // These lookups need style_default to be added already; otherwise the defaults below would
        // dereference null.
        ReadStyle defStyle = mStyleInfos.get("style_default");
        ReadLayout defLayout = mLayoutInfos.get("style_default");
        // addStyle gives the user layout equal top and bottom margins, so the stored bottom margin
        // is set separately just after.
        addStyle(Config_Read.USER_STYLE, Config_Read.USER_STYLE, prefs.getFloat("userLineSpace", defStyle.lineSpace),
                prefs.getFloat("userSectSpace", defStyle.sectSpace), prefs.getFloat("userPaddingTop", defLayout.paddingTop),
                prefs.getFloat("userPaddingLR", defLayout.paddingLR));
        mLayoutInfos.get(Config_Read.USER_STYLE).paddingBottom = prefs.getFloat("userPaddingBottom", defLayout.paddingBottom);
        StyleInfo defTheme = mThemeInfos.get("theme_bg1");
        mUserStore.bgColor = prefs.getInt("userBgColor", defTheme.color);
        mUserStore.fontColor = prefs.getInt("userFontColor", defTheme.fontColor);
        mUserStore.bgImgPath = prefs.getString("userBgImgPath", null);
        mUserStore.useBgImg = prefs.getBoolean("userUseBgImg", false);
        // Only a menu item is added for the user theme; its colours stay in mUserStore.
        addThemeItem(Config_Read.USER_STYLE, Config_Read.USER_STYLE);
        mReadConfig = new Config_Read(prefs);
    }

    public static ConfigMgr getInstance() {
        if (sInstance == null) {
            synchronized (ConfigMgr.class) {
                if (sInstance == null) {
                    // Built from the application's private "config" file, the same one
                    // Config_General and the user entries keep using.
                    sInstance = new ConfigMgr(IreaderApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
                }
            }
        }
        return sInstance;
    }

    public Config_General getGeneralConfig() {
        return mGeneralConfig;
    }

    public Config_Read getReadConfig() {
        return mReadConfig;
    }

    /** Reads the reading settings kept under the name (the app keeps them under PREFS_NAME) again. */
    public void load(String name) {
        // Null or PREFS_NAME reuses the main file; any other name reads reading settings from that
        // file, while general settings and the user entries stay in mPrefs.
        mReadConfig = new Config_Read(name == null || PREFS_NAME.equals(name) ? mPrefs
                : IreaderApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /** The themes by name, in menu order. */
    public LinkedHashMap<String, ReadStyleItem> getThemes() {
        // Returns the map itself, so a caller's change alters what every later caller sees.
        return mThemes;
    }

    /** The styles by name, in menu order. */
    public LinkedHashMap<String, ReadStyleItem> getStyles() {
        return mStyles;
    }

    /** The layouts by name (the same names as the styles). */
    public LinkedHashMap<String, ReadStyleItem> getLayouts() {
        return mLayouts;
    }

    /** The colours of the theme, the first theme's for an unknown name. */
    public StyleInfo getTheme(String name) {
        // Unknown names, "theme_user" included, get the first theme's colours.
        StyleInfo theme = mThemeInfos.get(name);
        return theme != null ? theme : mThemeInfos.get("theme_bg1");
    }

    /** The spacing of the style, the default's for an unknown name. */
    public ReadStyle getStyle(String name) {
        ReadStyle style = mStyleInfos.get(name);
        return style != null ? style : mStyleInfos.get("style_default");
    }

    /** The margins of the layout, the default's for an unknown name. */
    public ReadLayout getLayout(String name) {
        ReadLayout layout = mLayoutInfos.get(name);
        return layout != null ? layout : mLayoutInfos.get("style_default");
    }

    /** The colours of the reader's own theme. */
    public UserStoreConfig getConfig_UserStore() {
        return mUserStore;
    }

    /** Stores the reader's own theme, style and layout (after ConfigChanger changed them). */
    void saveUserConfig() {
        // ConfigChanger mutates these same objects through getStyle/getLayout, so writing them out
        // here persists its changes; apply() saves asynchronously.
        ReadStyle style = mStyleInfos.get(Config_Read.USER_STYLE);
        ReadLayout layout = mLayoutInfos.get(Config_Read.USER_STYLE);
        mPrefs.edit().putFloat("userLineSpace", style.lineSpace).putFloat("userSectSpace", style.sectSpace)
                .putFloat("userPaddingTop", layout.paddingTop).putFloat("userPaddingBottom", layout.paddingBottom)
                .putFloat("userPaddingLR", layout.paddingLR)
                .putInt("userBgColor", mUserStore.bgColor).putInt("userFontColor", mUserStore.fontColor)
                .putString("userBgImgPath", mUserStore.bgImgPath).putBoolean("userUseBgImg", mUserStore.useBgImg)
                .apply();
    }

    private void addTheme(String name, String summary, int color, int fontColor) {
        StyleInfo info = new StyleInfo();
        info.name = name;
        info.color = color;
        info.fontColor = fontColor;
        mThemeInfos.put(name, info);
        addThemeItem(name, summary);
    }

    private void addThemeItem(String name, String summary) {
        mThemes.put(name, item(name, summary));
    }

    /**
     * A style and a layout are created together under one name; paddingVertical sets both top and
     * bottom margins.
     */
    private void addStyle(String name, String summary, float lineSpace, float sectSpace, float paddingVertical, float paddingLR) {
        ReadStyle style = new ReadStyle();
        style.name = name;
        style.lineSpace = lineSpace;
        style.sectSpace = sectSpace;
        mStyleInfos.put(name, style);
        ReadLayout layout = new ReadLayout();
        layout.name = name;
        layout.paddingTop = paddingVertical;
        layout.paddingBottom = paddingVertical;
        layout.paddingLR = paddingLR;
        mLayoutInfos.put(name, layout);
        mStyles.put(name, item(name, summary));
        mLayouts.put(name, item(name, summary));
    }

    private static ReadStyleItem item(String name, String summary) {
        ReadStyleItem item = new ReadStyleItem();
        item.name = name;
        item.summary = summary;
        return item;
    }
}
