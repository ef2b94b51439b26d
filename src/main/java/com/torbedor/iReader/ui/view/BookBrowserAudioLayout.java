/*
 * Builds, in code, a pill-shaped dark background holding one centred white label at 13 sp; release
 * removes the view from its parent when it has one.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;

/** The floating entry over the page to the book's same-name audio book. */
public class BookBrowserAudioLayout extends RelativeLayout {

    public BookBrowserAudioLayout(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        // A dark colour at about 90% opacity (alpha 0xE6 out of 0xFF).
        background.setColor(0xE6303236);
        // 20 dp corners keep the ends fully round as long as the view is at most 40 dp high.
        background.setCornerRadius(20 * density);
        setBackground(background);
        TextView text = new TextView(context);
        text.setText(R.string.tws_enter_same_name_audio);
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        text.setGravity(Gravity.CENTER);
        // 12 dp of padding left and right and 6 dp top and bottom, truncated to whole pixels.
        int padding = (int) (12 * density);
        text.setPadding(padding, padding / 2, padding, padding / 2);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(text, lp);
    }

    /** Takes the entry off the page. */
    public void release() {
        // Does nothing when the view is not attached to a parent ViewGroup.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
