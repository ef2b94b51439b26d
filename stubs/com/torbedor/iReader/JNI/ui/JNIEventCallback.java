package com.torbedor.iReader.JNI.ui;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.controler.PageView;

/**
 * Stand-in for the native layout engine's event listener: what the engine asks the app while it lays out and
 * shows pages (fee pages, ads, idea counts) and what it tells it (a page shown).
 */
public interface JNIEventCallback {

    enum EventType {
        EventTypeShow(1),
        EventTypeHide(2);

        public final int value;

        EventType(int value) {
            this.value = value;
        }
    }

    /** An ad item of a page is to be drawn: the app puts its view into pageView. */
    void onDrawPageAdItem(PageView pageView, JNIAdItem jniAdItem);

    /** A chapter is laid out: the app may give a fee page to show instead of its text (null: none). */
    JNIHtmlItem onLoadFeeHtml(int chapterIndex);

    /** The info bar asks how many ideas lie between two places (chapter and percent in it). */
    String onLoadInformationIdeaCountEvent(int chapterIndex, float startPercent, int endChapterIndex, float endPercent);

    /** A page-end slot (pageIndex -1) or a page slot of a chapter asks for an ad item (null: none). */
    JNIAdItem onLoadPageAdItem(int chapterIndex, int pageIndex, int startIndex, int endIndex, RectF rect, RectF rect2,
                               int adType, boolean lastFlag);

    /** A page is shown: the app may give ad items placed on it (null: none). */
    JNIAdItem[] onLoadPagePatchAdItem(int chapterIndex, int pageIndex, int startIndex, int endIndex,
                                      boolean firstFlag, boolean endFlag);

    /** Something on the shown pages changed (EventType value; chapterIndex -1 for the page as a whole). */
    void onPageEventChange(int eventType, int selIndex, int selFlag, int chapterIndex, int startX);

    JNIHtmlItem onLoadPageAdHtml(int adType, int chapIndex, RectF rect1, RectF rect2, int maxWidth, boolean isNight);

    JNIHtmlItem onLoadPagePatchHtml(int space, int type, boolean isClickInterrupt, boolean isBindedMobile);

    /** The image of an ad item on the shown page now covers rectF (null: none). */
    void activeAdImageRect(RectF rectF);
}
