package com.torbedor.iReader.guide;

import android.widget.PopupWindow;

/** A hint shown once over a screen, in a popup. */
public class GuideUI {
    private PopupWindow mWindow;

    public boolean isShowing() {
        return mWindow != null && mWindow.isShowing();
    }

    public void dismiss() {
        if (mWindow != null) {
            mWindow.dismiss();
        }
    }
}
