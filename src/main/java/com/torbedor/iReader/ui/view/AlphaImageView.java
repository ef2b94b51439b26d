/*
 * Sets the view's alpha to 0.5 while it is pressed and back to 1 otherwise; any alpha set
 * elsewhere is overwritten on the next change of pressed state.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image that turns half transparent while pressed. */
public class AlphaImageView extends ImageView {

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.5f : 1f);
    }
}
