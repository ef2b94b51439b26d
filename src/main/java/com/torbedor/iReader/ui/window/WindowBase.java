package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.syhzx.txtFree.R;

/**
 * A window with a title bar along the top and a bottom bar along the bottom, built empty by build(); the
 * subclass fills them. The bars slide in and out; the window leaves the screen when its close ends.
 */
public class WindowBase extends AbsWindow {
    private static final int ANIMATION_MS = 200;

    protected ViewGroup mTitleBarLayout;
    protected ViewGroup mButtomLayout;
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
    }

    public WindowBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void build(int id) {
        super.build(id);
        mTitleBarLayout = bar(ALIGN_PARENT_TOP);
        mButtomLayout = bar(ALIGN_PARENT_BOTTOM);
        mButtomLayout.setBackgroundResource(R.color.read_menu_bg);
    }

    private LinearLayout bar(int rule) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.VERTICAL);
        // A tap on a bar stays in the window; the rest of the window lets taps through to the screen.
        bar.setClickable(true);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(rule);
        addView(bar, params);
        return bar;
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

    public View getBottomView() {
        return mButtomLayout;
    }

    @Override
    public void onEnterAnimation() {
        mButtomLayout.startAnimation(slide(1, 0));
    }

    @Override
    public void onCloseAnimation() {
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
