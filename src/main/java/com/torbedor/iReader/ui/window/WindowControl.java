package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.util.SparseArray;
import android.view.KeyEvent;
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
        window.mControl = this;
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
                window.removeFromScreen();
            }
        }
    }

    /** The window has left the screen: it is no longer shown under its id (unless another took the id meanwhile). */
    void onRemoved(AbsWindow window) {
        if (mWindows.get(window.getId()) == window) {
            mWindows.remove(window.getId());
        }
    }

    public boolean isShowing(int id) {
        return getWindow(id) != null;
    }

    public AbsWindow getWindow(int id) {
        AbsWindow window = mWindows.get(id);
        return window != null && window.getParent() != null ? window : null;
    }

    /** Whether the menu (id 900000000) is not up yet. */
    public boolean canShowMenu() {
        return !isShowing(900000000);
    }

    /** Whether no other window is up, so a menu may open. */
    public boolean canOpenMenu() {
        return mWindows.size() == 0;
    }

    /** The back key closes the last window shown; true when it was taken. */
    public boolean dispathKey(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || mWindows.size() == 0) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            dissmiss(mWindows.keyAt(mWindows.size() - 1));
        }
        return true;
    }
}
