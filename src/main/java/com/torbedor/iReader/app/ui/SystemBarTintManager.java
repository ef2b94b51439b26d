package com.torbedor.iReader.app.ui;

import android.app.Activity;
import android.view.View;

/** Colours the status bar of a screen (drawn over its content) and shows or hides that colour. */
public class SystemBarTintManager {
    private final Activity mActivity;
    private int mTintColor;
    private boolean mTintEnabled;

    public SystemBarTintManager(Activity activity) {
        mActivity = activity;
    }

    public void setStatusBarTintColor(int color) {
        mTintColor = color;
        apply();
    }

    /** With the tint off, the status bar is transparent over the content. */
    public void setStatusBarTintEnabled(boolean enabled) {
        mTintEnabled = enabled;
        apply();
    }

    private void apply() {
        mActivity.getWindow().setStatusBarColor(mTintEnabled ? mTintColor : 0);
        View decor = mActivity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
