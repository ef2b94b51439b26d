/*
 * Builds the floating bubble entirely in code: a rounded, mostly opaque dark pill holding a white
 * text label and a close icon, centred in a full frame. Callers reach the parts through the public
 * fields to attach their own listeners and tag. Disabling the frame dims the bubble to half
 * opacity.
 */
package com.torbedor.iReader.knowledge.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;

/**
 * The bubble over the reading page after a keyword's knowledge page: a tap takes the reader back to where
 * reading was left (the view's tag holds that position), the cross hides the bubble.
 */
public class KnowledgeFloatView extends FrameLayout {
    /** The bubble. */
    public LinearLayout floatView;
    /** Its text, the tap target. */
    public TextView actionView;
    /**
     * The cross at the bubble's end, for the caller's hide action.
     */
    public ImageView closeView;

    public KnowledgeFloatView(Context context) {
        this(context, null);
    }

    public KnowledgeFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One 8dp unit sets all spacing: the bubble gets 16dp on the left and 8dp elsewhere, and
        // the cross gets 8dp before it.
        int pad = dp(8);
        floatView = new LinearLayout(context);
        floatView.setGravity(Gravity.CENTER_VERTICAL);
        floatView.setPadding(pad * 2, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        // Alpha 0xCC over a dark grey, so the page shows faintly through the bubble.
        background.setColor(Color.argb(0xCC, 0x22, 0x22, 0x22));
        background.setCornerRadius(dp(20));
        floatView.setBackground(background);

        actionView = new TextView(context);
        actionView.setTextColor(Color.WHITE);
        actionView.setText(R.string.knowledge_back_to_reading);
        floatView.addView(actionView);

        closeView = new ImageView(context);
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeView.setPadding(pad, 0, 0, 0);
        // The cross is boxed at 28 by 20dp, including its 8dp left padding.
        floatView.addView(closeView, new LinearLayout.LayoutParams(dp(28), dp(20)));

        addView(floatView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Converts dp to whole pixels by the current display density, dropping any fraction.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // floatView is null until the constructor has built it, so an earlier call only sets the
        // frame's own state.
        if (floatView != null) {
            floatView.setAlpha(enabled ? 1f : 0.5f);
        }
    }
}
