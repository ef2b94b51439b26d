package com.torbedor.iReader.View.box;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.read.Config.ConfigMgr;

/** The round night-mode button floating over a menu: it names the mode a tap switches to. */
public class NightAnimateLayout extends FrameLayout {
    private final TextView mLabel;

    public NightAnimateLayout(Context context) {
        super(context);
        setBackgroundResource(R.drawable.night_animate_bg);
        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        mLabel.setTextColor(getResources().getColor(R.color.read_menu_text));
        addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setLabel(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
        setVisibility(GONE);
    }

    private void setLabel(boolean night) {
        mLabel.setText(night ? R.string.menu_setting_read_mode_day : R.string.menu_setting_read_mode_night);
    }

    public void show() {
        setVisibility(VISIBLE);
        startAnimation(fade(0, 1));
    }

    public void dismiss() {
        startAnimation(fade(1, 0));
        setVisibility(GONE);
    }

    /** Night mode was switched on (open) or off: the button turns to name the other mode. */
    public void startNightAnim(boolean open) {
        setLabel(open);
        startAnimation(fade(0, 1));
    }

    private static AlphaAnimation fade(float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(200);
        return animation;
    }
}
