package com.torbedor.iReader.read.Config;


import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.Util;

import lc.ReadLayout;
import lc.ReadStyle;
import lc.StyleInfo;
import lc.UserStoreConfig;

/**
 * Changes the reading settings: stores each change (Config_Read, and the reader's own theme, style and layout
 * in ConfigMgr) and hands the page settings that follow to the engine, which lays the pages out again.
 */
public class ConfigChanger {
    /** Width (dp) of the page edge drawn in real-book mode. */
    private static final int BOOK_SIDE_WIDTH = 6;

    private final LayoutCore mCore;
    private RenderConfig mRenderConfig;

    public ConfigChanger(LayoutCore core) {
        mCore = core;
        mRenderConfig = read().buildRenderConfig();
    }

    /** The page settings as they are now. */
    public RenderConfig getRenderConfig() {
        return mRenderConfig;
    }

    /** Width (px) of the page edge beside the text, 0 unless pages look like a real book. */
    public int getBookSideWidth() {
        return read().mEnableRealBook ? Util.dipToPixel2(BOOK_SIDE_WIDTH) : 0;
    }

    public void themeTo(String theme) {
        read().changeTheme(theme);
        apply();
    }

    public void styleTo(String style) {
        read().changeStyle(style);
        apply();
    }

    /** Switches to the layout; the orientation flags don't matter: margins are kept in inches. */
    public void layoutTo(String layout, int flag, boolean locked, boolean landscape) {
        read().changeLayout(layout);
        apply();
    }

    /** Night on takes the night theme, off the day theme read last; a fixed-layout book's pages keep their colours. */
    public void enableNightMode(boolean night, boolean fixedLayout) {
        Config_Read read = read();
        if (!read.isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(read.mUseTheme);
        }
        ConfigMgr.getInstance().getGeneralConfig().changeNight(night);
        if (!fixedLayout) {
            themeTo(night ? read.mReadNightStyleFile : ConfigMgr.getInstance().getGeneralConfig().mReadCurrStyle);
        }
    }

    public void sizeTo(int size) {
        read().changeFontSize(size);
        apply();
    }

    public void fontFamilyTo(String family, int type) {
        read().changeFontFamily(family);
        apply();
    }

    public void fontColorTo(int color) {
        userTheme().fontColor = color;
        useUserTheme();
    }

    public void bgColorTo(Integer color) {
        UserStoreConfig user = userTheme();
        user.bgColor = color;
        user.useBgImg = false;
        useUserTheme();
    }

    public void bgImgTo(String path) {
        UserStoreConfig user = userTheme();
        user.bgImgPath = path;
        user.useBgImg = path != null;
        useUserTheme();
    }

    public void useBgImg(boolean use) {
        userTheme().useBgImg = use;
        useUserTheme();
    }

    public void lineSpaceTo(float space) {
        userStyle().lineSpace = space;
        useUserStyle();
    }

    public void sectSpaceTo(float space) {
        userStyle().sectSpace = space;
        useUserStyle();
    }

    public void paddingTopTo(int px, boolean landscape) {
        userLayout().paddingTop = px / APP.getResources().getDisplayMetrics().ydpi;
        useUserLayout();
    }

    public void paddingBottomTo(int px, boolean landscape) {
        userLayout().paddingBottom = px / APP.getResources().getDisplayMetrics().ydpi;
        useUserLayout();
    }

    public void paddingLRTo(int px, boolean landscape) {
        userLayout().paddingLR = px / APP.getResources().getDisplayMetrics().xdpi;
        useUserLayout();
    }

    public void brightnessTo(float brightness) {
        read().changeBrightness(brightness);
    }

    public void neightBrightnessTo(float brightness) {
        read().changeBrightnessForNight(brightness);
    }

    public void enableAutoBrightness(boolean enable) {
        read().enableAutoBrightness(enable);
    }

    public void enableNeightAutoBrightness(boolean enable) {
        read().enableAutoBrightnessForNight(enable);
    }

    public void enableFullScreenNextPage(boolean enable) {
        read().enableFullScreenNextPage(enable);
    }

    public void enableVolumeKey(boolean enable) {
        read().enableVolumeKey(enable);
    }

    public void changeHVLayout(boolean vertical) {
        read().changeVLayout(vertical);
        apply();
    }

    public void changeLauguage(boolean traditional) {
        read().changeLanguage(traditional);
        apply();
    }

    public void screenDirectionTo(int direction) {
        read().changeScreenDirection(direction);
    }

    public void ttsModeTo(int mode) {
        read().changeTTSMode(mode);
    }

    public void turnBookEffectTo(int mode) {
        read().changeBookEffectMode(mode);
        if (mCore != null) {
            mCore.setConfigEffectMode(mode);
        }
    }

    public void readModeTo(Config_Read.ReadMode mode) {
        read().changeReadMode(mode);
    }

    public void autoScrollSpeedTo(int speed) {
        read().changeAutoScrollSpeed(speed);
        if (mCore != null) {
            mCore.setConfigScrollSpeed(speed);
        }
    }

    public void autoScrollEffectTo(int effect) {
        read().changeAutoScrollEffect(effect);
        if (mCore != null) {
            mCore.setConfigScrollMode(effect);
        }
    }

    private static Config_Read read() {
        return ConfigMgr.getInstance().getReadConfig();
    }

    /** The reader's own theme, starting from the colours of the theme in use when another is in use. */
    private UserStoreConfig userTheme() {
        UserStoreConfig user = ConfigMgr.getInstance().getConfig_UserStore();
        if (!Config_Read.USER_STYLE.equals(read().mUseTheme)) {
            StyleInfo theme = ConfigMgr.getInstance().getTheme(read().mUseTheme);
            user.bgColor = theme.color;
            user.fontColor = theme.fontColor;
            user.bgImgPath = theme.imagePath;
            user.useBgImg = theme.hasImage;
        }
        return user;
    }

    private void useUserTheme() {
        ConfigMgr.getInstance().saveUserConfig();
        themeTo(Config_Read.USER_STYLE);
    }

    /** The reader's own spacing, starting from the style in use when another is in use. */
    private ReadStyle userStyle() {
        ReadStyle user = ConfigMgr.getInstance().getStyle(Config_Read.USER_STYLE);
        if (!Config_Read.USER_STYLE.equals(read().mUseStyle)) {
            ReadStyle style = ConfigMgr.getInstance().getStyle(read().mUseStyle);
            user.lineSpace = style.lineSpace;
            user.sectSpace = style.sectSpace;
        }
        return user;
    }

    private void useUserStyle() {
        ConfigMgr.getInstance().saveUserConfig();
        styleTo(Config_Read.USER_STYLE);
    }

    /** The reader's own margins, starting from the layout in use when another is in use. */
    private ReadLayout userLayout() {
        ReadLayout user = ConfigMgr.getInstance().getLayout(Config_Read.USER_STYLE);
        if (!Config_Read.USER_STYLE.equals(read().mUseLayout)) {
            ReadLayout layout = ConfigMgr.getInstance().getLayout(read().mUseLayout);
            user.paddingTop = layout.paddingTop;
            user.paddingBottom = layout.paddingBottom;
            user.paddingLR = layout.paddingLR;
        }
        return user;
    }

    private void useUserLayout() {
        ConfigMgr.getInstance().saveUserConfig();
        layoutTo(Config_Read.USER_STYLE, 0, false, false);
    }

    /** Hands the page settings that follow from the stored ones to the engine, which lays the pages out again. */
    private void apply() {
        mRenderConfig = read().buildRenderConfig();
        if (mCore != null) {
            mCore.setConfig(mRenderConfig);
            mCore.applyConfigChange();
        }
    }
}
