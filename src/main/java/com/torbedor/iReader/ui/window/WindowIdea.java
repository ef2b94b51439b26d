package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

/**
 * The bubble of ideas over the reading page: its body (the idea list) sits at a place of the page given
 * (left, top, width, height); it grows out of its arrow (the pivot) when it opens. A touch outside closes it.
 */
public class WindowIdea extends AbsWindow {
    private final int mLeft;
    private final int mTop;
    private final int mWidth;
    private final int mHeight;
    private final boolean mAnimated;
    private float mPivotX = 0.5f;
    private float mPivotY;

    public WindowIdea(Context context, int left, int top, int width, int height) {
        this(context, left, top, width, height, true);
    }

    /** animated: the bubble grows out of its arrow when it opens (false: it just appears). */
    public WindowIdea(Context context, int left, int top, int width, int height, boolean animated) {
        super(context);
        mLeft = left;
        mTop = top;
        mWidth = width;
        mHeight = height;
        mAnimated = animated;
        if (animated) {
            enableAnimation();
        }
    }

    /** Where the bubble grows from, as parts of its size (pivotY 0 its top, 1 its bottom). */
    public void setWindowPivotY(float pivotY, float pivotX) {
        mPivotY = pivotY;
        mPivotX = pivotX;
    }

    public void setBodyView(View body) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
        params.leftMargin = mLeft;
        params.topMargin = mTop;
        addRoot(body, params);
    }

    @Override
    public void onEnterAnimation() {
        if (!mAnimated || mRootView == null) {
            return;
        }
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(0.3f, 1f, 0.3f, 1f, Animation.RELATIVE_TO_SELF, mPivotX,
                Animation.RELATIVE_TO_SELF, mPivotY));
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setDuration(200);
        mRootView.startAnimation(set);
    }
}
