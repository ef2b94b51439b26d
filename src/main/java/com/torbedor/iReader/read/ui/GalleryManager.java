package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

/**
 * Page turning by dragging: once a single finger moves sideways past the touch slop, the reader hands the
 * gesture to the manager (shouldIntercept, dispatchTouch); the page follows the finger with its neighbour
 * sliding in, and on release it turns when dragged far or fast enough, else slides back. While the engine
 * shows a gallery (show, with the region it covers) only drags starting in that region turn, a pinch or the
 * back key closes it.
 */
public class GalleryManager {
    private final LayoutCore mCore;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final ScaleGestureDetector mScaleDetector;
    private Rect mRegion;
    private boolean mCandidate;
    private float mDownX;
    private float mDownY;
    private int mDir;
    private VelocityTracker mVelocity;

    public GalleryManager(Context context, LayoutCore core) {
        mCore = core;
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (detector.getScaleFactor() < 1f) {
                    hide();
                }
            }
        });
    }

    /** The engine shows a gallery over region (mode, shown item and item count as the engine gives them). */
    public void show(Rect region, int mode, int index, int count, boolean fromClick) {
        mRegion = region == null ? null : new Rect(region);
    }

    public void hide() {
        mRegion = null;
    }

    /** The pinch detector of a shown gallery (null when none is shown). */
    public ScaleGestureDetector getScaleDetector() {
        return mRegion == null ? null : mScaleDetector;
    }

    /** Whether the gesture is a sideways drag this manager takes over (asked for each single-finger event). */
    public boolean shouldIntercept(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mCandidate = mCore.isBookOpened() && !mCore.isSelecting() && !mCore.mIsAutoScrolling
                        && (mRegion == null || mRegion.contains((int) mDownX, (int) mDownY));
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                return mCandidate && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
            default:
                return false;
        }
    }

    /** Runs the drag; false when there is no page to turn to that way. */
    public boolean dispatchTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDir = 0;
                mVelocity = VelocityTracker.obtain();
                mVelocity.addMovement(event);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - mDownX;
                if (mDir == 0) {
                    int dir = dx < 0 ? 1 : -1;
                    if (!mCore.startDrag(dir)) {
                        return false;
                    }
                    mDir = dir;
                }
                if (mVelocity != null) {
                    mVelocity.addMovement(event);
                }
                mCore.dragTo(dx);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (mDir == 0) {
                    release();
                    return false;
                }
                float dx = event.getX() - mDownX;
                float velocity = 0;
                if (mVelocity != null) {
                    mVelocity.addMovement(event);
                    mVelocity.computeCurrentVelocity(1000);
                    velocity = mVelocity.getXVelocity();
                }
                boolean far = Math.abs(dx) > mTouchSlop * 6;
                boolean fast = mDir > 0 ? velocity < -mMinFlingVelocity : velocity > mMinFlingVelocity;
                boolean back = mDir > 0 ? velocity > mMinFlingVelocity : velocity < -mMinFlingVelocity;
                mCore.endDrag((far || fast) && !back);
                release();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                mCore.endDrag(false);
                release();
                return true;
            default:
                return mDir != 0;
        }
    }

    private void release() {
        mDir = 0;
        mCandidate = false;
        if (mVelocity != null) {
            mVelocity.recycle();
            mVelocity = null;
        }
    }

    /** The back key closes a shown gallery. */
    public boolean D(int keyCode, KeyEvent event) {
        if (mRegion != null && keyCode == KeyEvent.KEYCODE_BACK) {
            hide();
            return true;
        }
        return false;
    }
}
