/*
 * Builds a row of a title that takes the spare width and a Switch beside it, and passes only user
 * flips to a SwitchListener. setChecked raises mSettingChecked around the Switch's own setChecked;
 * the change listener runs inside that call and stays silent while the flag is up. A tap on the
 * row and a tap on the switch both reach the listener through the same change listener.
 * setSubjectColor tints the track by its checked state.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import fd.ViewStyleHelper;
import q7.SwitchListener;

/**
 * A settings line: a title and a switch beside it; a tap anywhere on the line flips the switch. The listener
 * hears the user's flips, not setChecked.
 */
public class Line_SwitchCompat_Land extends LinearLayout {
    private final TextView mTitle;
    private final Switch mSwitch;
    private SwitchListener mListener;
    /**
     * True only while setChecked runs, so the change listener can tell a change from code apart
     * from a user flip.
     */
    private boolean mSettingChecked;

    public Line_SwitchCompat_Land(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ViewStyleHelper.applyTextColor(mTitle);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSwitch = new Switch(context);
        addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Checked changes arrive here from a user tap, a row tap and setChecked; only the
                // flag keeps setChecked from reaching the listener.
                if (!mSettingChecked && mListener != null) {
                    mListener.onCheck(Line_SwitchCompat_Land.this, isChecked);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle flips the switch while mSettingChecked is false, so the listener hears a
                // row tap as a user flip.
                mSwitch.toggle();
            }
        });
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /** The title's size, in sp. */
    public void setTextSize(float size) {
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setChecked(boolean checked) {
        // The flag must go up before the change and down after it, or the listener would hear the
        // change or miss later flips.
        mSettingChecked = true;
        mSwitch.setChecked(checked);
        mSettingChecked = false;
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    public void setListenerCheck(SwitchListener listener) {
        mListener = listener;
    }

    /** The colour of the switched-on track; the title takes the menu's text colour again. */
    public void setSubjectColor(int color) {
        ViewStyleHelper.applyTextColor(mTitle);
        // The first state set that matches wins, so the empty set comes last and covers the
        // unchecked track, which takes the style colour.
        mSwitch.setTrackTintList(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{color, ViewStyleHelper.getStyleColor()}));
    }

    public void setThumbDrawable(Drawable drawable) {
        mSwitch.setThumbDrawable(drawable);
    }

    public void setTrackDrawable(Drawable drawable) {
        mSwitch.setTrackDrawable(drawable);
    }
}
