/*
 * Keeps the text on one line. On every size or text change it lowers the text size 1 px at a time,
 * starting from the size it had when created. It stops when the text's measured width fits between
 * the paddings, or when half the starting size is reached.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** A one-line text that shrinks its type (down to half its size) until it fits its width. */
public class TextViewAutoSize extends TextView {
    /**
     * Size in pixels, read once at construction; every fit starts again from this value.
     */
    private float mMaxTextSize;

    public TextViewAutoSize(Context context) {
        super(context);
        init();
    }

    public TextViewAutoSize(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fit(getWidth());
    }

    private void fit(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, and the view does nothing.
        if (available <= 0 || mMaxTextSize == 0) {
            return;
        }
        float size = mMaxTextSize;
        getPaint().setTextSize(size);
        // Measures with the paint directly, so no layout happens at each step; starting from 40
        // px, the loop stops at 20 px at the lowest.
        while (size > mMaxTextSize / 2 && getPaint().measureText(getText().toString()) > available) {
            size -= 1;
            getPaint().setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
