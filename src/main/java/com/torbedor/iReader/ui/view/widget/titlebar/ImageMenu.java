package com.torbedor.iReader.ui.view.widget.titlebar;

import android.view.View;

/** An image item of the title bar. */
public class ImageMenu {
    private View mMenuView;

    public View getMenuView() {
        return mMenuView;
    }
}
