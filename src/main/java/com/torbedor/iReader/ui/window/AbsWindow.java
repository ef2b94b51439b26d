package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/** A window shown over a screen by its WindowControl, which builds it when it is shown. */
public class AbsWindow extends RelativeLayout {
    protected LayoutInflater mInflater;
    /** The control that shows the window, set by its show. */
    WindowControl mControl;

    public AbsWindow(Context context) {
        super(context);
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
}
