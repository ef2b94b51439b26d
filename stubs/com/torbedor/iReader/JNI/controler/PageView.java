package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

/**
 * Stand-in for the native layout engine's page holder: a layer over the shown page into which the app puts the
 * views of that page's ad items (JNIEventCallback.onDrawPageAdItem). It is emptied when the page changes.
 */
public class PageView extends FrameLayout {
    private AdPageVideoBitmapCallback mVideoCallback;
    private int mPageIndex;

    /** Draws a video ad's current frame on a page. */
    public interface AdPageVideoBitmapCallback {
        boolean drawVideoBitmap(Canvas canvas, int nCurPageIndex);

        boolean isNeedDrawVideoBitmap(int nPageIndex);
    }

    public PageView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setAdPageVideoBitmapCallback(AdPageVideoBitmapCallback callback) {
        mVideoCallback = callback;
        invalidate();
    }

    /** Empties the layer for the page of the given index. */
    void reset(int pageIndex) {
        mPageIndex = pageIndex;
        mVideoCallback = null;
        removeAllViews();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mVideoCallback != null && mVideoCallback.isNeedDrawVideoBitmap(mPageIndex)) {
            mVideoCallback.drawVideoBitmap(canvas, mPageIndex);
        }
    }
}
