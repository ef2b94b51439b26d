/*
 * A brightness panel that puts an optional night-mode switch at the end of the switch row in place
 * of the eye-protection button. Call the six-argument init before build, because build calls
 * addSwitchRowEnd, which reads mShowNight.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The brightness panel opened from the reading menu: the slider, "follow the system" and, when asked, a night-mode
 * switch.
 */
public class WindowReadBrightNew extends WindowReadBright {
    private boolean mShowNight;

    public WindowReadBrightNew(Context context) {
        super(context);
    }

    public WindowReadBrightNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadBrightNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** As WindowReadBright.init; showNight adds the night-mode switch. */
    public void init(int max, int min, int current, int step, boolean sysBright, boolean showNight) {
        // This goes to the five-argument base init, so current is clamped into [min, max] there.
        init(max, min, current, step, sysBright);
        mShowNight = showNight;
    }

    @Override
    protected void addSwitchRowEnd(Context context, LinearLayout row) {
        if (!mShowNight) {
            // With showNight false the row holds only the system switch, and no eye button is
            // created, so the base setEyeProctectBg has nothing to update.
            return;
        }
        Switch night = newSwitch(context, R.string.bright_night);
        // The night-mode state is read from the config when the panel is built and set before the
        // listener is attached, so it is not reported as a change.
        night.setChecked(ConfigMgr.getInstance().getReadConfig().isNightMode());
        night.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mListenerBright != null) {
                    mListenerBright.onSwitchNight(isChecked);
                }
            }
        });
        // With the same weight as the system switch, the two switches split the row in half.
        row.addView(night, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
}
