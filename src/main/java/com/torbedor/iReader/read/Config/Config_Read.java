package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.read.Core.RenderConfig;

import app.feature.FontManager;

import lc.ReadLayout;
import lc.ReadStyle;
import lc.StyleInfo;
import lc.UserStoreConfig;

/** The reading settings, stored in the settings' preferences file. */
public class Config_Read {
    /** Themes whose name starts with this are night themes. */
    public static final String NIGHT_THEME_PREFIX = "theme_bg_yejian";
    /** The name of the theme, style and layout the reader sets up himself. */
    public static final String USER_STYLE = "theme_user";

    /** How pages are read: turned one by one, or scrolled. */
    public enum ReadMode {
        Read, Scroll
    }

    private final SharedPreferences mPrefs;
    /** Whether reading hides the system bars. */
    public boolean mEnableShowImmersive;
    /** Whether reading shows the status bar. */
    public boolean mEnableShowSysBar;
    /** Whether comic pages turn sideways, one at a time (else they scroll down). */
    public boolean mCartoonPageHorizontal;
    private boolean mCartoonDanmuOpened;

    /** The theme (background and text colour), style (spacing) and layout (margins) in use, by name. */
    public String mUseTheme;
    public String mUseStyle;
    public String mUseLayout;
    /** The night theme to switch to. */
    public String mReadNightStyleFile;
    /** Text size (px) and font family ("" for the system's). */
    public int mFontSize;
    public String mFontFamily;
    /** 0 none, 1 cover, 2 curl, 3 scroll. */
    public int mBookEffectMode;
    public ReadMode mReadMode;
    /** Auto scroll speed, 1 (slow) to 100, and its effect (0 page by page, 1 line by line). */
    public int mAutoScrollSpeed;
    public int mAutoScrollEffect;
    public boolean mEnableAutoScroll;
    /** Screen brightness (0 to 1) by day and by night, unless the system's is used. */
    public float mBrightness;
    public float mBrightnessForNight;
    public boolean mEnableAutoBrightness;
    public boolean mEnableAutoBrightnessForNight;
    /** Non-zero: progress counts over the whole serialized book. */
    public int mCustomReadProgressMode;
    /** A fine book's own fonts give way to the chosen one. */
    public boolean mEnableEpubChangeFont;
    /** A tap anywhere turns to the next page. */
    public boolean mEnableFullScreenNextPage;
    /** Pages show their edge like a real book. */
    public boolean mEnableRealBook;
    public boolean mEnableSendIdeaOnlyForself;
    public boolean mEnableShowTopInfobar;
    public boolean mEnableShowBottomInfobar;
    /** Progress shows as page numbers rather than percent. */
    public boolean mEnableShowPositionByPage;
    public boolean mEnableTwoPage;
    /** Volume keys turn pages. */
    public boolean mEnableVolumeKey;
    /** Text runs vertically (right to left). */
    public boolean mIsVLayout;
    /** Text shows in traditional Chinese. */
    public boolean mLanguage;
    /** Warm screen filter against blue light. */
    public boolean mProtectEyes;
    /** Minutes between rest reminders, 0 for none. */
    public int mRestMindTime;
    /** The requested screen orientation (ActivityInfo value). */
    public int mScreenDirection;
    /** Listening: 0 the device's voice, 1 online voice; speed 1 to 10; the voices chosen. */
    public int mTTSMode;
    public int mTTSSpeed;
    public String mTTSVoiceL;
    public String mTTSVoiceO;

    Config_Read(SharedPreferences prefs) {
        mPrefs = prefs;
        mEnableShowImmersive = prefs.getBoolean("enableShowImmersive", false);
        mEnableShowSysBar = prefs.getBoolean("enableShowSysBar", true);
        mCartoonPageHorizontal = prefs.getBoolean("cartoonPageHorizontal", true);
        mCartoonDanmuOpened = prefs.getBoolean("cartoonDanmuOpened", true);
        mUseTheme = prefs.getString("useTheme", "theme_bg1");
        mUseStyle = prefs.getString("useStyle", "style_default");
        mUseLayout = prefs.getString("useLayout", "style_default");
        mReadNightStyleFile = prefs.getString("readNightStyleFile", NIGHT_THEME_PREFIX);
        mFontSize = prefs.getInt("fontSize", APP.getResources().getDimensionPixelSize(R.dimen.read_default_font_size));
        mFontFamily = prefs.getString("fontFamily", "");
        mBookEffectMode = prefs.getInt("bookEffectMode", 1);
        mReadMode = mBookEffectMode == 3 ? ReadMode.Scroll : ReadMode.Read;
        mAutoScrollSpeed = prefs.getInt("autoScrollSpeed", 50);
        mAutoScrollEffect = prefs.getInt("autoScrollEffect", 0);
        mEnableAutoScroll = prefs.getBoolean("enableAutoScroll", true);
        mBrightness = prefs.getFloat("brightness", 0.5f);
        mBrightnessForNight = prefs.getFloat("brightnessForNight", 0.3f);
        mEnableAutoBrightness = prefs.getBoolean("enableAutoBrightness", true);
        mEnableAutoBrightnessForNight = prefs.getBoolean("enableAutoBrightnessForNight", true);
        mCustomReadProgressMode = prefs.getInt("customReadProgressMode", 0);
        mEnableEpubChangeFont = prefs.getBoolean("enableEpubChangeFont", false);
        mEnableFullScreenNextPage = prefs.getBoolean("enableFullScreenNextPage", false);
        mEnableRealBook = prefs.getBoolean("enableRealBook", false);
        mEnableSendIdeaOnlyForself = prefs.getBoolean("enableSendIdeaOnlyForself", false);
        mEnableShowTopInfobar = prefs.getBoolean("enableShowTopInfobar", true);
        mEnableShowBottomInfobar = prefs.getBoolean("enableShowBottomInfobar", true);
        mEnableShowPositionByPage = prefs.getBoolean("enableShowPositionByPage", false);
        mEnableTwoPage = prefs.getBoolean("enableTwoPage", false);
        mEnableVolumeKey = prefs.getBoolean("enableVolumeKey", true);
        mIsVLayout = prefs.getBoolean("isVLayout", false);
        mLanguage = prefs.getBoolean("language", false);
        mProtectEyes = prefs.getBoolean("protectEyes", false);
        mRestMindTime = prefs.getInt("restMindTime", 0);
        mScreenDirection = prefs.getInt("screenDirection", 0);
        mTTSMode = prefs.getInt("ttsMode", 0);
        mTTSSpeed = prefs.getInt("ttsSpeed", 5);
        mTTSVoiceL = prefs.getString("ttsVoiceL", "");
        mTTSVoiceO = prefs.getString("ttsVoiceO", "");
    }

    /** Whether comic pages show their bullet comments. */
    public boolean isCartoonDanmuOpened() {
        return mCartoonDanmuOpened;
    }

    public void changeCartoonDanmu(boolean opened) {
        mCartoonDanmuOpened = opened;
        mPrefs.edit().putBoolean("cartoonDanmuOpened", opened).apply();
    }

    public void changeCartoonPageMode(boolean horizontal) {
        mCartoonPageHorizontal = horizontal;
        mPrefs.edit().putBoolean("cartoonPageHorizontal", horizontal).apply();
    }

    /** The theme in use is a night theme. */
    public boolean isNightMode() {
        return mUseTheme.startsWith(NIGHT_THEME_PREFIX);
    }

    /** Reading hides the system bars (where the device can). */
    public boolean isImmersive() {
        return mEnableShowImmersive && DeviceInfor.isCanImmersive(APP.getAppContext());
    }

    /** The page settings for the engine: the theme's colours, the style's spacing, the layout's margins, the text. */
    public RenderConfig buildRenderConfig() {
        ConfigMgr mgr = ConfigMgr.getInstance();
        RenderConfig config = new RenderConfig();
        config.setFontSize(mFontSize);
        // a font of the fonts folder goes to the engine as its file
        String fontFile = FontManager.getInstance().getFontMapping(0).get(mFontFamily);
        config.setFontFamily(mFontFamily.length() == 0 ? null : fontFile != null ? fontFile : mFontFamily);
        if (USER_STYLE.equals(mUseTheme)) {
            UserStoreConfig user = mgr.getConfig_UserStore();
            config.setFontColor(user.fontColor);
            config.setBgColor(user.bgColor);
            config.setBgImgPath(user.bgImgPath);
            config.setUseBgImg(user.useBgImg);
        } else {
            StyleInfo theme = mgr.getTheme(mUseTheme);
            config.setFontColor(theme.fontColor);
            config.setBgColor(theme.color);
            config.setBgImgPath(theme.imagePath);
            config.setUseBgImg(theme.hasImage);
        }
        ReadStyle style = mgr.getStyle(mUseStyle);
        config.setLineSpace(style.lineSpace);
        config.setSectSpace(style.sectSpace);
        ReadLayout layout = mgr.getLayout(mUseLayout);
        DisplayMetrics metrics = APP.getResources().getDisplayMetrics();
        config.setPaddingTop(Math.round(layout.paddingTop * metrics.ydpi));
        config.setPaddingBottom(Math.round(layout.paddingBottom * metrics.ydpi));
        config.setPaddingLeft(Math.round(layout.paddingLR * metrics.xdpi));
        config.setPaddingRight(Math.round(layout.paddingLR * metrics.xdpi));
        config.setLanguageMode(mLanguage ? 1 : 0);
        config.setEnableShowTopInfobar(mEnableShowTopInfobar);
        config.setEnableShowBottomInfobar(mEnableShowBottomInfobar);
        config.setInfoBarHeight(APP.getResources().getDimensionPixelSize(R.dimen.read_info_bar_height));
        return config;
    }

    public void changeReadNight(String theme) {
        mReadNightStyleFile = theme;
        save("readNightStyleFile", theme);
    }

    public void changeTheme(String theme) {
        mUseTheme = theme;
        save("useTheme", theme);
    }

    public void changeStyle(String style) {
        mUseStyle = style;
        save("useStyle", style);
    }

    public void changeLayout(String layout) {
        mUseLayout = layout;
        save("useLayout", layout);
    }

    public void changeFontSize(int size) {
        mFontSize = size;
        mPrefs.edit().putInt("fontSize", size).apply();
    }

    public void changeFontFamily(String family) {
        mFontFamily = family == null ? "" : family;
        save("fontFamily", mFontFamily);
    }

    public void changeBookEffectMode(int mode) {
        mBookEffectMode = mode;
        mPrefs.edit().putInt("bookEffectMode", mode).apply();
    }

    public void changeReadMode(ReadMode mode) {
        mReadMode = mode;
    }

    public void changeAutoScrollSpeed(int speed) {
        mAutoScrollSpeed = speed;
        mPrefs.edit().putInt("autoScrollSpeed", speed).apply();
    }

    public void changeAutoScrollEffect(int effect) {
        mAutoScrollEffect = effect;
        mPrefs.edit().putInt("autoScrollEffect", effect).apply();
    }

    public void changeBrightness(float brightness) {
        mBrightness = brightness;
        mPrefs.edit().putFloat("brightness", brightness).apply();
    }

    public void changeBrightnessForNight(float brightness) {
        mBrightnessForNight = brightness;
        mPrefs.edit().putFloat("brightnessForNight", brightness).apply();
    }

    public void enableAutoBrightness(boolean enable) {
        mEnableAutoBrightness = enable;
        mPrefs.edit().putBoolean("enableAutoBrightness", enable).apply();
    }

    public void enableAutoBrightnessForNight(boolean enable) {
        mEnableAutoBrightnessForNight = enable;
        mPrefs.edit().putBoolean("enableAutoBrightnessForNight", enable).apply();
    }

    public void enableFullScreenNextPage(boolean enable) {
        mEnableFullScreenNextPage = enable;
        mPrefs.edit().putBoolean("enableFullScreenNextPage", enable).apply();
    }

    public void enableVolumeKey(boolean enable) {
        mEnableVolumeKey = enable;
        mPrefs.edit().putBoolean("enableVolumeKey", enable).apply();
    }

    public void changeVLayout(boolean vertical) {
        mIsVLayout = vertical;
        mPrefs.edit().putBoolean("isVLayout", vertical).apply();
    }

    public void changeLanguage(boolean traditional) {
        mLanguage = traditional;
        mPrefs.edit().putBoolean("language", traditional).apply();
    }

    public void changeScreenDirection(int direction) {
        mScreenDirection = direction;
        mPrefs.edit().putInt("screenDirection", direction).apply();
    }

    /** The rest reminder's interval in minutes; 0 turns it off. */
    public void changeRestMindTime(int minutes) {
        mRestMindTime = minutes;
        mPrefs.edit().putInt("restMindTime", minutes).apply();
    }

    public void changeProtectEyes(boolean on) {
        mProtectEyes = on;
        mPrefs.edit().putBoolean("protectEyes", on).apply();
    }

    public void changeTTSMode(int mode) {
        mTTSMode = mode;
        mPrefs.edit().putInt("ttsMode", mode).apply();
    }

    /** The speed of machine reading, 1 (slow) to 100 (fast). */
    public void changeTTSSpeed(int speed) {
        mTTSSpeed = speed;
        mPrefs.edit().putInt("ttsSpeed", speed).apply();
    }

    /** The voice chosen for a listening mode (0 the device's voices, 1 online). */
    public void changeTTSVoice(int mode, String voice) {
        if (mode == 0) {
            mTTSVoiceL = voice;
            save("ttsVoiceL", voice);
        } else {
            mTTSVoiceO = voice;
            save("ttsVoiceO", voice);
        }
    }

    private void save(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }
}
