package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.torbedor.iReader.read.Config.ConfigMgr;

/** A menu window with a bar of buttons, one of which may switch eye protection. */
public class WindowMenu_Bar extends WindowBase {
    /** The eye-protection button, for a bar that has one; it shows lit while eye protection is on. */
    protected ImageView mEyeProtectView;

    /** Decides whether a bar button's red point shows, when the bar is built. */
    public interface IRedPointListener {
        void onViewShow(int viewId, View view);
    }

    public WindowMenu_Bar(Context context) {
        super(context);
    }

    public WindowMenu_Bar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowMenu_Bar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows the eye-protection button as the setting now is. */
    public void refreshEyeProtectImage() {
        if (mEyeProtectView != null) {
            mEyeProtectView.setSelected(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        }
    }
}
