package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the native layout engine's main view: the surface the engine draws its pages on (through its
 * Painter), with the page's PageView layer above.
 */
public class MainView extends FrameLayout {
    private final PageView mPageView;
    private Painter mPainter;

    /** Draws the engine's current frame. */
    public interface Painter {
        void paint(Canvas canvas, int width, int height);
    }

    public MainView(Context context) {
        super(context);
        setWillNotDraw(false);
        mPageView = new PageView(context);
        addView(mPageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setPainter(Painter painter) {
        mPainter = painter;
        invalidate();
    }

    /** The ad layer of the shown page, emptied for the page of the given index. */
    public PageView resetPageView(int pageIndex) {
        mPageView.reset(pageIndex);
        return mPageView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPainter != null) {
            mPainter.paint(canvas, getWidth(), getHeight());
        }
    }
}
