package com.torbedor.iReader.uploadicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A user's picture, with a ring of the user's frame colour around it when the user has one. */
public class AvatartFrameView extends ImageView {
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AvatartFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(0);
        mFramePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** The frame's colour; 0 for none. */
    public void setFrame(int color) {
        mFramePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFramePaint.getColor() != 0) {
            float inset = mFramePaint.getStrokeWidth() / 2;
            canvas.drawOval(inset, inset, getWidth() - inset, getHeight() - inset, mFramePaint);
        }
    }
}
