package com.torbedor.iReader.guide;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * A hint shown once over a screen, in a popup: the text of its key (the string "guide_text_" + key). A tap
 * closes it; closing marks the key as shown (SPHelperTemp, as GuideUtil reads it) and tells the listener.
 */
public class GuideUI {
    private PopupWindow mWindow;
    private String mKey;
    private DismissListener mDismissListener;

    public interface DismissListener {
        void onDismiss(String key);
    }

    public void setmIDismissListener(DismissListener listener) {
        mDismissListener = listener;
    }

    public boolean isShowing() {
        return mWindow != null && mWindow.isShowing();
    }

    public void dismiss() {
        if (mWindow != null) {
            mWindow.dismiss();
        }
    }

    /** The number of the guide showing, from its key ("guideOld19" is 19), 0 for none. */
    public int getGuideSN() {
        if (!isShowing()) {
            return 0;
        }
        int i = mKey.length();
        while (i > 0 && Character.isDigit(mKey.charAt(i - 1))) {
            i--;
        }
        return i == mKey.length() ? 0 : Integer.parseInt(mKey.substring(i));
    }

    /** The guide of the reading screen, over all of it: where to tap for the menu and to turn pages. */
    public void showGuideReaderCenter(Activity activity, String key) {
        show(activity, activity.getWindow().getDecorView(), key, Gravity.CENTER);
    }

    /** Shows the guide over the container once it is laid out. */
    public void postShow(final Activity activity, final ViewGroup container, final String key) {
        container.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && container.getWindowToken() != null) {
                    show(activity, container, key, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                }
            }
        });
    }

    private void show(Activity activity, View anchor, final String key, int gravity) {
        dismiss();
        mKey = key;
        TextView text = new TextView(activity);
        text.setText(APP.getString("guide_text_" + key, key));
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(16);
        text.setGravity(gravity);
        int padding = Util.dipToPixel2(24);
        text.setPadding(padding, padding, padding, padding);
        final PopupWindow window = new PopupWindow(text, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.guide_mask)));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                SPHelperTemp.getInstance().setBoolean(key, true);
                if (mDismissListener != null) {
                    mDismissListener.onDismiss(key);
                }
            }
        });
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        mWindow = window;
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
    }
}
