package com.torbedor.iReader.ui.fragment.base;

import android.support.v4.app.Fragment;
import android.view.View;

/** Applies a fragment's wishes to the window of the screen that holds it. */
public class CoverFragmentManager {

    /** Dark status-bar icons (light mode) over a light page, light icons otherwise. */
    public void setStatusLightMode(Fragment fragment, boolean light) {
        if (fragment.getActivity() == null) {
            return;
        }
        View decor = fragment.getActivity().getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
