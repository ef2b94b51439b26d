package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;

/**
 * A window with a title bar along the top and a bottom bar along the bottom. The bars exist from the start
 * (callers may pad them before the window is shown); build() lays them out empty and the subclass fills
 * them. The bars slide in and out; the window leaves the screen when its close ends.
 */
public class WindowBase extends AbsWindow {
    private static final int ANIMATION_MS = 200;

    protected ViewGroup mTitleBarLayout;
    protected ViewGroup mButtomLayout;
    /** An enter or close animation is running. */
    protected boolean animing;
    /** The screen was upright when the window was built. */
    public boolean mIsScreenPortrait = true;
    private int mButtomBackground = R.color.read_menu_bg;
    /** The part of the bottom bar's padding that clears the navigation bar. */
    private int mBottomInset;
    /** Takes the window off the screen when the close animation it is given ends. */
    protected Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            post(new Runnable() {
                @Override
                public void run() {
                    animing = false;
                    removeFromScreen();
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public WindowBase(Context context) {
        super(context);
        init();
    }

    public WindowBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WindowBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTitleBarLayout = bar();
        mButtomLayout = bar();
    }

    private LinearLayout bar() {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.VERTICAL);
        // A tap on a bar stays in the window.
        bar.setClickable(true);
        return bar;
    }

    @Override
    public void build(int id) {
        super.build(id);
        mIsScreenPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        // A window shown again is built again on empty bars.
        removeView(mTitleBarLayout);
        removeView(mButtomLayout);
        mTitleBarLayout.removeAllViews();
        mButtomLayout.removeAllViews();
        addBar(mTitleBarLayout, ALIGN_PARENT_TOP);
        addBar(mButtomLayout, ALIGN_PARENT_BOTTOM);
        addBottomBackground();
        if (isNeedShadow()) {
            mButtomLayout.setElevation(APP.getResources().getDisplayMetrics().density * 4);
        }
    }

    private void addBar(ViewGroup bar, int rule) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(rule);
        addView(bar, params);
    }

    /** Whether the bottom bar casts a shadow over the page above it. */
    public boolean isNeedShadow() {
        return true;
    }

    /** Gives the bottom bar its background (the menu colour unless setButtomBackground chose another). */
    public void addBottomBackground() {
        mButtomLayout.setBackgroundResource(mButtomBackground);
    }

    public void setButtomBackground(int resId) {
        mButtomBackground = resId;
        mButtomLayout.setBackgroundResource(resId);
    }

    /**
     * The title bar is padded by its callers (setBarPadding); the bottom bar clears the navigation bar, on top
     * of the padding it has of its own.
     */
    @Override
    protected void applyInsets() {
        boolean immersive = isImmersive && !APP.isInMultiWindowMode;
        int inset = immersive && !noPaddingBottom ? navigationBarHeight() : 0;
        mButtomLayout.setPadding(mButtomLayout.getPaddingLeft(), mButtomLayout.getPaddingTop(),
                mButtomLayout.getPaddingRight(), mButtomLayout.getPaddingBottom() - mBottomInset + inset);
        mBottomInset = inset;
    }

    public void addTitleBar(View view, LinearLayout.LayoutParams params) {
        mTitleBarLayout.addView(view, params);
    }

    public void addButtom(View view) {
        mButtomLayout.addView(view);
    }

    public void addButtom(View view, int index) {
        mButtomLayout.addView(view, index);
    }

    @Override
    public View getTopView() {
        return mTitleBarLayout;
    }

    @Override
    public View getBottomView() {
        return mButtomLayout;
    }

    @Override
    public void onEnterAnimation() {
        animing = true;
        Animation animation = slide(1, 0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mButtomLayout.startAnimation(animation);
    }

    @Override
    public void onCloseAnimation() {
        animing = true;
        Animation animation = slide(0, 1);
        animation.setFillAfter(true);
        animation.setAnimationListener(mAnimationListener);
        mButtomLayout.startAnimation(animation);
    }

    public void onStartTitleAnimation(Animation animation) {
        mTitleBarLayout.startAnimation(animation);
    }

    public void onCloseTitleAnimation(Animation animation) {
        animation.setFillAfter(true);
        mTitleBarLayout.startAnimation(animation);
    }

    public void onCloseAnimation(View view, Animation animation) {
        view.startAnimation(animation);
    }

    /** Moves the bottom bar between its place (0) and one bar height below it (1). */
    private static Animation slide(float from, float to) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        animation.setDuration(ANIMATION_MS);
        return animation;
    }
}
