/*
 * Draws the text as TextView does, then a dashed rule under each laid-out line. One paint is set
 * up once in the constructor and takes its colour from the current text colour on each draw.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text whose every line is underlined with a dashed rule, like a note written on a ruled card. */
public class DashTextView extends TextView {
    private final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DashTextView(Context context) {
        this(context, null);
    }

    public DashTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes follow screen density: at density 2 the stroke is 1px (never below 1) and the
        // dashes run 6px on, 4px off.
        float density = getResources().getDisplayMetrics().density;
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(Math.max(1f, density / 2));
        dashPaint.setPathEffect(new DashPathEffect(new float[]{3 * density, 2 * density}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        // Keeps the RGB of the text colour and sets its alpha to 0x66, so the rules follow the
        // text colour but fainter.
        dashPaint.setColor(getCurrentTextColor() & 0x00FFFFFF | 0x66000000);
        // The rules span between the compound paddings, so they stay clear of any side drawables.
        float left = getCompoundPaddingLeft();
        float right = getWidth() - getCompoundPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            // Raising the rule by its stroke width from the line's bottom keeps it inside that
            // line's box, under the text.
            float y = getExtendedPaddingTop() + layout.getLineBottom(i) - dashPaint.getStrokeWidth();
            canvas.drawLine(left, y, right, y, dashPaint);
        }
    }
}
