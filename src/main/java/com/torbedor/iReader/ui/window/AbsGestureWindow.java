/*
 * Adds a left-swipe close gesture and slide animations to AbsWindow. onInterceptTouchEvent records
 * where a touch starts and claims it once it moves left past the touch slop, more horizontally
 * than vertically. onTouchEvent then drags mRootView with the finger and, on release or cancel,
 * either closes the window or springs it back. The enter and close animations move mRootView by
 * its own width, and the close path removes the window only after its animation ends.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * A drawer along the screen's left edge (its root added by addRoot): it slides in from the left, and a swipe
 * to the left over a quarter of its width closes it.
 */
public class AbsGestureWindow extends AbsWindow {
    /**
     * In milliseconds; used by both slide animations and the spring-back.
     */
    private static final int ANIMATION_MS = 250;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;

    public AbsGestureWindow(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AbsGestureWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AbsGestureWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
            // Each new touch starts unclaimed, so a finished or abandoned swipe never carries
            // over.
            mSwiping = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - mDownX;
            // Example: with a slop of 8 px, moving 20 px left and 5 px down claims the touch;
            // moving right never does, because -dx is then negative.
            if (-dx > mTouchSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
                mSwiping = true;
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSwiping) {
            return super.onTouchEvent(event);
        }
        View root = mRootView;
        // Clamped at 0 so the drawer follows only leftward movement and never moves right of its
        // place.
        float dx = Math.min(0, event.getX() - mDownX);
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (root != null) {
                root.setTranslationX(dx);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mSwiping = false;
            // Closes when dragged more than a quarter of its width: for a 400 px drawer, more than
            // 100 px.
            if (root != null && -dx > root.getWidth() / 4f) {
                close();
            } else if (root != null) {
                // Otherwise the drawer animates back to its place from wherever it was dragged.
                root.animate().translationX(0).setDuration(ANIMATION_MS).start();
            }
        }
        // Returns true for every event of a claimed swipe, whatever its action.
        return true;
    }

    @Override
    public void onEnterAnimation() {
        if (mRootView != null) {
            mRootView.startAnimation(slide(-1, 0));
        }
    }

    @Override
    public void onCloseAnimation() {
        // With no root there is nothing to animate, so the window leaves at once.
        if (mRootView == null) {
            removeFromScreen();
            return;
        }
        Animation animation = slide(0, -1);
        // Fill-after holds the drawer off-screen between the end of the animation and its removal.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posted so that removal runs after the animation callback returns, not during it.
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
        });
        mRootView.startAnimation(animation);
    }

    /** Moves the drawer between its place (0) and one drawer width to the left (-1). */
    private static Animation slide(float from, float to) {
        // Only the x axis moves; y stays at 0 throughout.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(ANIMATION_MS);
        return animation;
    }
}
