/*
 * Clips the image that ImageView draws to a path rebuilt on each draw from the view's current
 * size. The path is a rounded rectangle by default, or a circle once setShape gets SHAPE_CIRCLE.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image clipped to a shape: a rectangle with rounded corners (a book cover) or a circle (an avatar). */
public class MultiShapeView extends ImageView {
    public static final int SHAPE_ROUND_RECT = 0;
    public static final int SHAPE_CIRCLE = 1;

    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private int shape = SHAPE_ROUND_RECT;
    private final float radius;

    public MultiShapeView(Context context) {
        this(context, null);
    }

    public MultiShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Corner radius of 2dp, e.g. 6px at density 3.
        radius = 2 * getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setShape(int shape) {
        this.shape = shape;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        rect.set(0, 0, getWidth(), getHeight());
        // Any value other than SHAPE_CIRCLE gives the rounded rectangle. The circle's radius is
        // half the shorter side: a 100 by 60 view gets a centred circle of radius 30.
        if (shape == SHAPE_CIRCLE) {
            clip.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, Path.Direction.CW);
        } else {
            clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        }
        // The clip is set before the image is drawn and undone after, so it limits only this
        // view's image.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
