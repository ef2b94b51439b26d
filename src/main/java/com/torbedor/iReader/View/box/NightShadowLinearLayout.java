package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.read.Config.ConfigMgr;

/** A panel on a rounded background, darker in night mode. */
public class NightShadowLinearLayout extends LinearLayout {

    public NightShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Rounds the corners by rx (the background has one radius for both). */
    public void setRxRy(int rx, int ry) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(rx);
        background.setColor(getResources().getColor(ConfigMgr.getInstance().getGeneralConfig().mEnableNight
                ? R.color.night_shadow_bg_night : R.color.night_shadow_bg));
        setBackground(background);
    }
}
