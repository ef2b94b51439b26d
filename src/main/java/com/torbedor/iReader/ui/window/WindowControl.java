package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.util.SparseArray;
import android.view.ViewGroup;

/** The windows shown over one screen, each under its id. */
public class WindowControl {
    private final Activity mActivity;
    private final SparseArray<AbsWindow> mWindows = new SparseArray<AbsWindow>();

    public WindowControl(Activity activity) {
        mActivity = activity;
    }

    /** Builds the window and lays it over the screen's content; a window shown before under the id goes. */
    public void show(int id, AbsWindow window) {
        dissmiss(id);
        window.setId(id);
        window.build(id);
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        content.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWindows.put(id, window);
        if (window.mEnableAnimation) {
            window.onEnterAnimation();
        }
    }

    /** Closes the window; an animated one leaves when its close animation ends and counts as shown until then. */
    public void dissmiss(int id) {
        AbsWindow window = mWindows.get(id);
        if (window != null) {
            if (window.mEnableAnimation) {
                window.onCloseAnimation();
            } else {
                mWindows.remove(id);
                window.removeFromScreen();
            }
        }
    }

    public boolean isShowing(int id) {
        return getWindow(id) != null;
    }

    public AbsWindow getWindow(int id) {
        AbsWindow window = mWindows.get(id);
        return window != null && window.getParent() != null ? window : null;
    }
}
