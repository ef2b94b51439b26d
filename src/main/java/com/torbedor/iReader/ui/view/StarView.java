/*
 * Draws five stars in equal cells across the padded width. Each star is drawn first in grey, then,
 * clipped from its left edge, in amber as far as the score reaches; setScore stores the values and
 * redraws.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** A row of five stars showing a score: score out of max, filled from the left (half stars included). */
public class StarView extends View {
    private static final int STARS = 5;
    private static final int FILLED = 0xFFFFB300;
    private static final int EMPTY = 0xFFDDDDDD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float max = 5f;
    private int score;

    public StarView(Context context) {
        super(context);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScore(float max, int score) {
        this.max = max;
        this.score = score;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 16dp per star in width and one star in height, plus padding, within what the
        // parent allows.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STARS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each star gets an equal cell. The star's box is the smaller of the cell width and the
        // height, so it fits either way.
        int w = (getWidth() - getPaddingLeft() - getPaddingRight()) / STARS;
        float size = Math.min(w, h);
        // The score is scaled to 0..5 stars and clamped. With max 10 and score 7 it gives 3.5, so
        // stars 0 to 2 are full, star 3 is half filled and star 4 stays grey; a max of 0 or less
        // fills nothing.
        float filled = max > 0 ? Math.max(0f, Math.min(STARS, score * STARS / max)) : 0f;
        for (int i = 0; i < STARS; i++) {
            float cx = getPaddingLeft() + w * i + w / 2f;
            float cy = getPaddingTop() + h / 2f;
            buildStar(cx, cy, size / 2f);
            paint.setColor(EMPTY);
            canvas.drawPath(star, paint);
            // This star's share of the filled amount, at most 1; a value of 0 or less leaves it
            // grey.
            float part = Math.min(1f, filled - i);
            if (part > 0) {
                canvas.save();
                canvas.clipRect(cx - size / 2f, 0, cx - size / 2f + size * part, getHeight());
                paint.setColor(FILLED);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float cx, float cy, float r) {
        star.reset();
        // Ten points alternate between the outer radius and 0.4 of it, 36 degrees apart, starting
        // at the top. y is subtracted because screen y grows downward.
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 2 + k * Math.PI / 5;
            float radius = k % 2 == 0 ? r : r * 0.4f;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy - (float) (radius * Math.sin(angle));
            if (k == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
