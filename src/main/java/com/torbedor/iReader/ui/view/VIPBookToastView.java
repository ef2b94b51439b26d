/*
 * Builds a rounded, vertically stacked pair of single-line texts in code. showTip fills them,
 * shows the view and schedules the hide runnable, which only sets the view GONE.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;

/** The tip over the reading page that a book is a VIP book: a title and a line of text, shown for a few seconds. */
public class VIPBookToastView extends LinearLayout {
    /**
     * Time in milliseconds from the latest showTip call until the view is hidden.
     */
    private static final long SHOW_TIME = 3000L;

    private final TextView mTitleView;
    private final TextView mContentView;
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public VIPBookToastView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(getResources().getColor(R.color.vip_toast_bg));
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        setBackground(background);
        // Title at 14sp over content at 11sp, both in the tip text colour.
        mTitleView = newLine(context, 14);
        mContentView = newLine(context, 11);
        addView(mTitleView);
        addView(mContentView);
    }

    private TextView newLine(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(getResources().getColor(R.color.vip_toast_text));
        view.setSingleLine();
        return view;
    }

    public void showTip(String title, String content) {
        mTitleView.setText(title);
        mContentView.setText(content);
        setVisibility(View.VISIBLE);
        // Clearing a pending hide first makes a repeated call restart the 3 second timer, so an
        // earlier call cannot hide the newer tip early.
        removeCallbacks(mHide);
        postDelayed(mHide, SHOW_TIME);
    }
}
