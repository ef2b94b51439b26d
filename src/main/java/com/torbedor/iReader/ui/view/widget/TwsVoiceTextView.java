package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A choice of the listening controls (machine voice, real person, AI): framed, with the frame in the text's
 * colour when chosen; the machine-voice choice has rounded ends.
 */
public class TwsVoiceTextView extends TextView {
    private final GradientDrawable frame = new GradientDrawable();

    public TwsVoiceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(frame);
        setTwsStyle(false, false);
    }

    public void setTwsStyle(boolean machineVoice, boolean selected) {
        float density = getResources().getDisplayMetrics().density;
        frame.setCornerRadius((machineVoice ? 14 : 4) * density);
        int color = getCurrentTextColor();
        frame.setStroke(Math.max(1, (int) density), selected ? color : color & 0x00FFFFFF | 0x40000000);
        frame.setColor(selected ? color & 0x00FFFFFF | 0x1A000000 : 0);
    }
}
