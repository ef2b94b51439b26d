package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/** A window shown over a screen by its WindowControl, which builds it when it is shown. */
public class AbsWindow extends RelativeLayout {
    protected LayoutInflater mInflater;
    /** The control that shows the window, set by its show. */
    WindowControl mControl;
    /** Whether WindowControl plays the window's enter and close animations. */
    protected boolean mEnableAnimation;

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

    /** Takes the window off the screen. */
    public void close() {
        if (mControl != null) {
            mControl.dissmiss(getId());
        }
    }

    public void enableAnimation() {
        mEnableAnimation = true;
    }

    /** Called by WindowControl.show, once the window is over the screen, when animation is enabled. */
    public void onEnterAnimation() {
    }

    /** Called by WindowControl.dissmiss when animation is enabled: the window leaves once its animation ends. */
    public void onCloseAnimation() {
        removeFromScreen();
    }

    protected void removeFromScreen() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (mControl != null) {
            mControl.onRemoved(this);
        }
    }
}
