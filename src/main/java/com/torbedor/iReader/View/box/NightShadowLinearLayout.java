package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * A panel on a rounded background, darker in night mode; a redraw picks up a switch of the mode. A paint
 * colour set on it replaces the two (0: no background of its own).
 */
public class NightShadowLinearLayout extends LinearLayout {
    private final GradientDrawable mBackground = new GradientDrawable();
    private Boolean mNight;
    private Integer mPaintColor;

    public NightShadowLinearLayout(Context context) {
        super(context);
        setBackground(mBackground);
    }

    public NightShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(mBackground);
    }

    /** Rounds the corners by rx (the background has one radius for both). */
    public void setRxRy(int rx, int ry) {
        mBackground.setCornerRadius(rx);
    }

    /** The background's colour, day and night. */
    public void setPaintColor(int color) {
        mPaintColor = color;
        mBackground.setColor(color);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        if (mPaintColor == null && (mNight == null || mNight != night)) {
            mNight = night;
            mBackground.setColor(getResources().getColor(night ? R.color.night_shadow_bg_night : R.color.night_shadow_bg));
        }
        super.draw(canvas);
    }
}
