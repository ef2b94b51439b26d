package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

/**
 * The reading view: it holds the layout engine's MainView (which draws the pages) and reports its own size to
 * the reader as the drawing surface's (SurfaceListener), so the engine lays pages out for it. Touches reach the
 * reader only once the book has opened (setCallOnJNIEventBookOpenSuccess).
 */
public class BookView extends FrameLayout {
    private SurfaceListener mSurfaceListener;
    private boolean mBookOpened;

    /** The drawing surface appears, changes size or goes away. */
    public interface SurfaceListener {
        void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

        void onSurfaceCreated();

        void onSurfaceDestroyed();
    }

    public BookView(Context context) {
        super(context);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the listener; a view that already has its size reports it at once. */
    public void setSurfaceListener(SurfaceListener listener) {
        mSurfaceListener = listener;
        if (listener != null && getWidth() > 0 && getHeight() > 0) {
            listener.onSurfaceCreated();
            listener.onSurfaceChanged(null, PixelFormat.RGBA_8888, getWidth(), getHeight());
        }
    }

    /** Set once the reader has handled the book's open: from then on touches reach it. */
    public void setCallOnJNIEventBookOpenSuccess(boolean opened) {
        mBookOpened = opened;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSurfaceListener != null) {
            mSurfaceListener.onSurfaceCreated();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mSurfaceListener != null) {
            mSurfaceListener.onSurfaceDestroyed();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSurfaceListener != null && w > 0 && h > 0) {
            mSurfaceListener.onSurfaceChanged(null, PixelFormat.RGBA_8888, w, h);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return mBookOpened ? super.dispatchTouchEvent(event) : true;
    }
}
