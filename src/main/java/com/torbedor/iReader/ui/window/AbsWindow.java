package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/** A window shown over a screen by its WindowControl, which builds it when it is shown. */
public class AbsWindow extends RelativeLayout {
    protected LayoutInflater mInflater;

    public AbsWindow(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    /** Makes the window's views; called by WindowControl.show after the window got its id. */
    public void build(int id) {
    }
}
