package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.syhzx.txtFree.R;

/** A two-state text button (e.g. apply / applied). */
public class CompoundButton_EX extends CompoundButton {
    public CompoundButton_EX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Text in one colour when checked, another when not. */
    public void setColorStateList() {
        setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{getResources().getColor(R.color.local_button_checked_text), getResources().getColor(R.color.color_common_text_primary)}));
    }
}
