package com.torbedor.iReader.read.Core;

/**
 * Stand-in for the native layout engine's render settings: what the app's reading settings hand the engine
 * (LayoutCore.setConfig, then applyConfigChange) to lay out and draw pages. Sizes are in pixels; line and
 * paragraph spacing are the extra gap as a multiple of the font size (0.5: half a line of text).
 */
public class RenderConfig {
    private int mFontSize = 48;
    private String mFontFamily = "";
    private int mFontColor = 0xFF333333;
    private int mBgColor = 0xFFF6F1E7;
    private String mBgImgPath = "";
    private boolean mUseBgImg;
    private float mLineSpace = 0.5f;
    private float mSectSpace = 0.6f;
    private int mIndentChar = 2;
    private int mPaddingLeft = 48;
    private int mPaddingRight = 48;
    private int mPaddingTop = 24;
    private int mPaddingBottom = 24;
    private float mInfoBarHeight = 72;
    private boolean mShowTopInfobar = true;
    private boolean mShowBottomInfobar = true;
    private int mLanguageMode;

    public int getFontSize() {
        return mFontSize;
    }

    public void setFontSize(int fontSize) {
        mFontSize = fontSize;
    }

    /** A system family name or a font file's path; empty (or null when set) for the system font. */
    public String getFontFamily() {
        return mFontFamily;
    }

    public void setFontFamily(String fontFamily) {
        mFontFamily = fontFamily == null ? "" : fontFamily;
    }

    public int getFontColor() {
        return mFontColor;
    }

    public void setFontColor(int fontColor) {
        mFontColor = fontColor;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public void setBgColor(int bgColor) {
        mBgColor = bgColor;
    }

    /** The background picture's file, drawn when isUseBgImg. */
    public String getBgImgPath() {
        return mBgImgPath;
    }

    public void setBgImgPath(String bgImgPath) {
        mBgImgPath = bgImgPath == null ? "" : bgImgPath;
    }

    public boolean isUseBgImg() {
        return mUseBgImg;
    }

    public void setUseBgImg(boolean useBgImg) {
        mUseBgImg = useBgImg;
    }

    public float getLineSpace() {
        return mLineSpace;
    }

    public void setLineSpace(float lineSpace) {
        mLineSpace = lineSpace;
    }

    public float getSectSpace() {
        return mSectSpace;
    }

    public void setSectSpace(float sectSpace) {
        mSectSpace = sectSpace;
    }

    /** The first line of each paragraph is indented by this many characters. */
    public int getIndentChar() {
        return mIndentChar;
    }

    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        mPaddingLeft = paddingLeft;
    }

    public int getPaddingRight() {
        return mPaddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        mPaddingRight = paddingRight;
    }

    public int getPaddingTop() {
        return mPaddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        mPaddingTop = paddingTop;
    }

    public int getPaddingBottom() {
        return mPaddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        mPaddingBottom = paddingBottom;
    }

    /** The height of each info bar (chapter name above the text; time, progress and battery below). */
    public float getInfoBarHeight() {
        return mInfoBarHeight;
    }

    public void setInfoBarHeight(float infoBarHeight) {
        mInfoBarHeight = infoBarHeight;
    }

    public boolean isEnableShowTopInfobar() {
        return mShowTopInfobar;
    }

    public void setEnableShowTopInfobar(boolean show) {
        mShowTopInfobar = show;
    }

    public boolean isEnableShowBottomInfobar() {
        return mShowBottomInfobar;
    }

    public void setEnableShowBottomInfobar(boolean show) {
        mShowBottomInfobar = show;
    }

    /** 0 shows the text as it is, 1 in traditional characters. */
    public int getLanguageMode() {
        return mLanguageMode;
    }

    public void setLanguageMode(int languageMode) {
        mLanguageMode = languageMode;
    }
}
