package com.torbedor.iReader.JNI.runtime;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;

import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Core.Class.TwoPointF;

import java.util.ArrayList;
import java.util.List;

import idea.IdeaMarkController;

/**
 * Stand-in for the native layout engine's draw callback (LayoutCore.setCoreDrawCallback): it paints what lies
 * over the text of a page (the selection with its handles, highlights, search hits, idea marks and the bookmark
 * ribbon), keeps the book's bookmarks, and tells the reader (through the handler it was made with) to show the
 * selection menu (message 2000, with the selection's TwoPointF) or to close it (2003).
 */
public class HighLighter {
    public static final int MSG_SHOW_MENU = 2000;
    public static final int MSG_HIDE_MENU = 2003;

    /** How a selection is made: a range chosen with handles, or a line drawn under the text. */
    public enum SelectMode {
        normal,
        line
    }

    private Handler mHandler;
    private LayoutCore mCore;
    private IdeaMarkController mIdeaManager;
    private JNIEventCallback mInsertAdListener;
    private final ArrayList<BookMark> mBookMarks = new ArrayList<>();
    private boolean mIsVertical;
    private boolean mNightMode;
    private int mSelectColor = 0xFF2E8BEF;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HighLighter(Handler handler) {
        mHandler = handler;
    }

    public void setIsVertical(boolean vertical) {
        mIsVertical = vertical;
    }

    public boolean isVertical() {
        return mIsVertical;
    }

    public void setIdeaManager(IdeaMarkController ideaManager) {
        mIdeaManager = ideaManager;
    }

    public void setCore(LayoutCore core) {
        mCore = core;
    }

    /** The listener told where the image of an ad on the shown page is (null: there is none). */
    public void setInsertAdListener(JNIEventCallback listener) {
        mInsertAdListener = listener;
    }

    public void setBookMarks(List<BookMark> bookMarks) {
        mBookMarks.clear();
        if (bookMarks != null) {
            mBookMarks.addAll(bookMarks);
        }
        refresh();
    }

    public ArrayList<BookMark> getBookMarks() {
        return mBookMarks;
    }

    public boolean currPageIsHasBookMark() {
        if (mCore == null) {
            return false;
        }
        for (BookMark mark : mBookMarks) {
            if (mCore.isPositionInCurPage(mark.mPositon)) {
                return true;
            }
        }
        return false;
    }

    public void setSelectColor(int color) {
        mSelectColor = color;
        refresh();
    }

    public void setNightMode(boolean night) {
        mNightMode = night;
        refresh();
    }

    /** Takes the selection off the page. */
    public void clearPicture() {
        if (mCore != null) {
            mCore.exitHighlight();
        }
    }

    public void recycle() {
        mBookMarks.clear();
        mHandler = null;
        mInsertAdListener = null;
        mIdeaManager = null;
    }

    private void refresh() {
        if (mCore != null) {
            mCore.onRefreshPage(false);
        }
    }

    // ---- called by the engine

    /** The selection changed: the reader shows its menu at the selection. */
    void showMenu(TwoPointF range) {
        if (mHandler != null) {
            mHandler.obtainMessage(MSG_SHOW_MENU, range).sendToTarget();
        }
    }

    /** The selection was dropped: the reader closes its menu. */
    void hideMenu() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_HIDE_MENU);
        }
    }

    /** The shown page changed: no ad image is active on it. */
    void onPageChanged() {
        if (mInsertAdListener != null) {
            mInsertAdListener.activeAdImageRect(null);
        }
    }

    /** Whether chapter (0-based) paragraph para carries ideas. */
    boolean hasIdeaMark(int chapter, int para) {
        return mIdeaManager != null && mIdeaManager.hasMark(chapter + 1, para);
    }

    private int translucent(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    void drawHighlight(Canvas canvas, List<RectF> rects, BookHighLight item) {
        mPaint.setStyle(Paint.Style.FILL);
        if (item.getType() == BookHighLight.TYPE_UNDERLINE) {
            mPaint.setColor(item.color | 0xFF000000);
            for (RectF r : rects) {
                canvas.drawRect(r.left, r.bottom - 3, r.right, r.bottom, mPaint);
            }
        } else {
            mPaint.setColor(translucent(item.color, mNightMode ? 0x40 : 0x66));
            for (RectF r : rects) {
                canvas.drawRect(r, mPaint);
            }
        }
        if (item.hasRemark || item.remark != null && !item.remark.isEmpty()) {
            RectF last = rects.get(rects.size() - 1);
            mPaint.setColor(item.color | 0xFF000000);
            canvas.drawCircle(last.right, last.top, 6, mPaint);
        }
    }

    void drawSearchHit(Canvas canvas, List<RectF> rects) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mNightMode ? 0x66B08A00 : 0x88FFD54F);
        for (RectF r : rects) {
            canvas.drawRect(r, mPaint);
        }
    }

    void drawKeyword(Canvas canvas, List<RectF> rects, int color) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(color);
        for (RectF r : rects) {
            for (float x = r.left; x < r.right; x += 8) {
                canvas.drawLine(x, r.bottom - 1, Math.min(x + 4, r.right), r.bottom - 1, mPaint);
            }
        }
    }

    void drawSelection(Canvas canvas, List<RectF> rects, float handleRadius) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(translucent(mSelectColor, mNightMode ? 0x40 : 0x55));
        for (RectF r : rects) {
            canvas.drawRect(r, mPaint);
        }
        RectF first = rects.get(0);
        RectF last = rects.get(rects.size() - 1);
        mPaint.setColor(mSelectColor | 0xFF000000);
        canvas.drawRect(first.left - 2, first.top, first.left + 1, first.bottom, mPaint);
        canvas.drawCircle(first.left, first.top - handleRadius / 2, handleRadius / 2, mPaint);
        canvas.drawRect(last.right - 1, last.top, last.right + 2, last.bottom, mPaint);
        canvas.drawCircle(last.right, last.bottom + handleRadius / 2, handleRadius / 2, mPaint);
    }

    void drawIdeaMark(Canvas canvas, float x, float y, float size, int color) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(translucent(color, 0x99));
        canvas.drawCircle(x + size / 2, y, size / 3, mPaint);
    }

    void drawBookMark(Canvas canvas, int width) {
        float w = 36;
        float h = 64;
        float x = width - w * 2;
        Path path = new Path();
        path.moveTo(x, 0);
        path.lineTo(x + w, 0);
        path.lineTo(x + w, h);
        path.lineTo(x + w / 2, h - w / 3);
        path.lineTo(x, h);
        path.close();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mNightMode ? 0xFF8E3B3B : 0xFFE05A4F);
        canvas.drawPath(path, mPaint);
    }
}
