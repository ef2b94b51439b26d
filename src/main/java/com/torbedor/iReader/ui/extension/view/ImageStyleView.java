package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import fd.ViewStyleHelper;

/**
 * A swatch of a reading theme or style: a ground in its colour (or its picture), its icon on top, and a
 * ring in the accent colour while it is the chosen one. Type 3 is round, type 4 a rounded rectangle.
 */
public class ImageStyleView extends ImageView {
    public static final int TYPE_ROUND = 3;
    public static final int TYPE_RECT = 4;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mType = TYPE_RECT;
    private int mColor;
    private Bitmap mBitmap;
    private BitmapShader mShader;
    private boolean mFill;
    private boolean mIsSelect;

    public ImageStyleView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public ImageStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public void setType(int type) {
        mType = type;
        invalidate();
    }

    /** The colour of the ground. */
    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    /** A picture as the ground, in place of the colour (fill: scaled to cover the swatch, else its middle). */
    public void setBitmap(Bitmap bitmap, boolean fill) {
        mBitmap = bitmap;
        mShader = bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mFill = fill;
        invalidate();
    }

    public void setIsSelect(boolean select) {
        mIsSelect = select;
        setSelected(select);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float ring = 2 * density;
        mRect.set(ring, ring, getWidth() - ring, getHeight() - ring);
        float radius = mType == TYPE_ROUND ? Math.min(mRect.width(), mRect.height()) / 2 : 4 * density;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        if (mShader != null) {
            Matrix matrix = new Matrix();
            float scale = mFill ? Math.max(mRect.width() / mBitmap.getWidth(), mRect.height() / mBitmap.getHeight()) : 1f;
            matrix.setScale(scale, scale);
            matrix.postTranslate(mRect.centerX() - mBitmap.getWidth() * scale / 2, mRect.centerY() - mBitmap.getHeight() * scale / 2);
            mShader.setLocalMatrix(matrix);
            mPaint.setShader(mShader);
        }
        drawShape(canvas, radius);
        mPaint.setShader(null);
        if (mIsSelect) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(ring);
            mPaint.setColor(ViewStyleHelper.getSubjectColor());
            drawShape(canvas, radius);
        }
        super.onDraw(canvas);
    }

    private void drawShape(Canvas canvas, float radius) {
        if (mType == TYPE_ROUND) {
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), radius, mPaint);
        } else {
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
    }
}
