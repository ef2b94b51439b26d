package com.torbedor.iReader.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.read.Core.Class.TwoPointF;

/**
 * The body of the selection menu: a dark rounded panel with a small arrow pointing at the selection, on its
 * bottom edge when the menu stands above the selection (position 0), on its top edge when below (1), none
 * when the menu sits in the middle of the page (2). The panel leaves the arrow's height free at both edges.
 */
public class DictHighlightLinearLayout extends LinearLayout {
    private static final int PANEL_COLOR = 0xF2303236;
    private static final int POS_TOP = 0;
    private static final int POS_BOTTOM = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private final RectF panel = new RectF();
    private final int arrowSize;
    private final float radius;
    private final int[] location = new int[2];
    private TwoPointF points;
    private int position = 2;

    public DictHighlightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        arrowSize = (int) (6 * density);
        radius = 6 * density;
        paint.setColor(PANEL_COLOR);
    }

    public void setTwoPointF(TwoPointF points) {
        this.points = points;
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        panel.set(0, arrowSize, getWidth(), getHeight() - arrowSize);
        canvas.drawRoundRect(panel, radius, radius, paint);
        if (points == null || (position != POS_TOP && position != POS_BOTTOM)) {
            return;
        }
        getLocationInWindow(location);
        float target = position == POS_TOP ? points.mPoint1.x : points.mPoint2.x;
        float x = Math.max(arrowSize * 2, Math.min(getWidth() - arrowSize * 2, target - location[0]));
        arrow.reset();
        if (position == POS_TOP) {
            arrow.moveTo(x - arrowSize, getHeight() - arrowSize);
            arrow.lineTo(x + arrowSize, getHeight() - arrowSize);
            arrow.lineTo(x, getHeight());
        } else {
            arrow.moveTo(x - arrowSize, arrowSize);
            arrow.lineTo(x + arrowSize, arrowSize);
            arrow.lineTo(x, 0);
        }
        arrow.close();
        canvas.drawPath(arrow, paint);
    }
}
