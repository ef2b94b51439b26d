package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * A pop-up placed at a given place and size on the screen (a footnote bubble, for one): it grows out of its
 * pivot when it opens (a tap beside it closes it, as with every window).
 */
public class WindowSite extends AbsWindow {
    private static final int ANIMATION_MS = 150;

    private int mX;
    private int mY;
    private int mWidth;
    private int mHeight;
    private float mPivotX = 0.5f;
    private float mPivotY = 1f;
    private View mBodyView;

    public WindowSite(Context context, int x, int y, int width, int height) {
        super(context);
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    public WindowSite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowSite(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBodyView(View view) {
        mBodyView = view;
    }

    /** Where the pop-up grows from, as fractions of its height (pivotY) and width (pivotX). */
    public void setWindowPivotY(float pivotY, float pivotX) {
        mPivotY = pivotY;
        mPivotX = pivotX;
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        if (mBodyView == null) {
            return;
        }
        LayoutParams params = new LayoutParams(mWidth, mHeight);
        params.leftMargin = mX;
        params.topMargin = mY;
        addView(mBodyView, params);
    }

    @Override
    public void onEnterAnimation() {
        if (mBodyView != null) {
            Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, mPivotX,
                    Animation.RELATIVE_TO_SELF, mPivotY);
            animation.setDuration(ANIMATION_MS);
            mBodyView.startAnimation(animation);
        }
    }
}
