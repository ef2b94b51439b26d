package com.torbedor.iReader.ui.window;

import android.view.View;

public class WindowMenu_Bar {
    /** Decides whether a bar button's red point shows, when the bar is built. */
    public interface IRedPointListener {
        void onViewShow(int viewId, View view);
    }
}
