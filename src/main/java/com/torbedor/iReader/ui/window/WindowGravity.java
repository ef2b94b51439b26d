/*
 * Places one caller-supplied view into the window when build runs: at the bottom, in the title-bar
 * layout, or centred in the window, depending on the vertical part of the gravity. setBodyView and
 * setBodyGravity must be called before build; if there is no view, build adds nothing.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/** A window holding one view given by the caller, along the bottom, along the top or in the middle (Gravity). */
public class WindowGravity extends WindowBase {
    private View mBodyView;
    private int mBodyGravity = Gravity.BOTTOM;

    public WindowGravity(Context context) {
        super(context);
    }

    public WindowGravity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowGravity(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBodyView(View view) {
        mBodyView = view;
    }

    public void setBodyGravity(int gravity) {
        mBodyGravity = gravity;
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        if (mBodyView == null) {
            return;
        }
        // Masking keeps only the vertical bits, so horizontal flags do not matter; for example
        // BOTTOM|CENTER_HORIZONTAL is treated as BOTTOM. CENTER_VERTICAL, or no vertical bits at
        // all, ends in the centred branch.
        int vertical = mBodyGravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.BOTTOM) {
            addButtom(mBodyView);
        } else if (vertical == Gravity.TOP) {
            mTitleBarLayout.addView(mBodyView);
        } else {
            // The view keeps its own wrap-content size and is centred in the whole window.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            addView(mBodyView, params);
        }
    }
}
