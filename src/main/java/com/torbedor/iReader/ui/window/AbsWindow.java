package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;

/**
 * A window shown over a screen by its WindowControl, which builds it when it is shown. A tap outside the
 * window's views (see contains) closes it.
 */
public class AbsWindow extends RelativeLayout {
    protected LayoutInflater mInflater;
    /** The control that shows the window, set by its show. */
    WindowControl mControl;
    /** Whether WindowControl plays the window's enter and close animations. */
    protected boolean mEnableAnimation;
    /** Whether the window takes the key focus when it is shown. */
    protected boolean mEnableFocus;
    /** Set by disableFocus: touches outside the window's views are not the window's but go on to the screen below. */
    protected boolean mTouchThrough;
    /** The view the window shows, given by addRoot. */
    protected View mRootView;
    protected ListenerWindowStatus mListenerWindowStatus;
    /** The part of the window's top padding that clears the status bar. */
    private int mTopInset;
    /** The reading hides the system bars: the navigation bar comes over the window's bottom while it shows. */
    public boolean isImmersive;
    /** The window is placed at screen positions itself: no inset at its top. */
    public boolean noPaddingTop;
    /** The window's bottom runs under the navigation bar: no inset at its bottom. */
    public boolean noPaddingBottom;

    public AbsWindow(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    public AbsWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
    }

    public AbsWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
    }

    /** Makes the window's views; called by WindowControl.show after the window got its id. */
    public void build(int id) {
    }

    /** Called by WindowControl.show once the window is over the screen. */
    public void onOpen() {
        applyInsets();
        if (mEnableFocus) {
            requestFocus();
        }
    }

    /**
     * Keeps the window's views clear of the system bars while the reading is immersive (not in multi-window
     * mode): the status bar at the top, unless noPaddingTop.
     */
    protected void applyInsets() {
        boolean immersive = isImmersive && !APP.isInMultiWindowMode;
        int inset = immersive && !noPaddingTop ? statusBarHeight() : 0;
        setPadding(getPaddingLeft(), getPaddingTop() - mTopInset + inset, getPaddingRight(), getPaddingBottom());
        mTopInset = inset;
    }

    protected int statusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    protected int navigationBarHeight() {
        return DeviceInfor.getNavigationBarHeight(getContext());
    }

    public void addRoot(View view) {
        mRootView = view;
        addView(view);
    }

    public void addRoot(View view, ViewGroup.LayoutParams params) {
        mRootView = view;
        addView(view, params);
    }

    public void setListenerWindowStatus(ListenerWindowStatus listener) {
        mListenerWindowStatus = listener;
    }

    /** The view along the window's top (a title bar), if it has one. */
    public View getTopView() {
        return null;
    }

    /** The view along the window's bottom (a bottom bar), if it has one. */
    public View getBottomView() {
        return null;
    }

    /** Takes the window off the screen, with its close animation when it has one. */
    public void close() {
        if (mControl != null) {
            mControl.dissmiss(getId());
        } else {
            removeFromScreen();
        }
    }

    /** Takes the window off the screen at once. */
    public void closeWithoutAnimation() {
        removeFromScreen();
    }

    public void enableAnimation() {
        mEnableAnimation = true;
    }

    public void disableAnimation() {
        mEnableAnimation = false;
    }

    public void enableFocus() {
        mEnableFocus = true;
        mTouchThrough = false;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void disableFocus() {
        mEnableFocus = false;
        mTouchThrough = true;
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    /** Whether the point (in the window's coordinates) falls on one of the window's views. */
    public boolean contains(float x, float y) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                child.getHitRect(rect);
                if (rect.contains((int) x, (int) y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A touch outside the window goes to the window itself, which closes on its release; none goes through,
     * unless the window was told disableFocus (then the screen below has it).
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && !contains(event.getX(), event.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!contains(event.getX(), event.getY())) {
            if (mTouchThrough) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                close();
            }
        }
        return true;
    }

    /** Called by WindowControl.show, once the window is over the screen, when animation is enabled. */
    public void onEnterAnimation() {
    }

    /** Called by WindowControl.dissmiss when animation is enabled: the window leaves once its animation ends. */
    public void onCloseAnimation() {
        removeFromScreen();
    }

    protected void removeFromScreen() {
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        if (mControl != null) {
            mControl.onRemoved(this);
        }
        if (mListenerWindowStatus != null) {
            mListenerWindowStatus.onClosed(getId());
        }
    }
}
