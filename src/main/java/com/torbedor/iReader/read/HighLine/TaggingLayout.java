/*
 * Container that paints a stretchable nine-patch background with a small triangle pointer above or
 * below it, slid horizontally to an offset the caller chooses. setTriangle fixes the side and the
 * offset. setPadding and onDraw both read the side, so setTriangle must be called first. The
 * triangle's size is taken from the downward bitmap and used for both directions.
 */
package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.widget.LinearLayout;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;

import ee.BitmapUtil;

public class TaggingLayout extends LinearLayout
{

    public NinePatch backgroundPatch;
    public Bitmap triangleDownBitmap;
    public Bitmap triangleOnBitmap;

    public int triangleOffset;

    public int triangleMargin;

    public int triangleHeight;
    public int triangleWidth;

    /**
     * true 为三角朝下
     */
    public boolean triangleAtBottom;

    public Rect drawRect;

    public TaggingLayout(Context context)
    {
        super(context);
        this.init(context);
    }

    private void init(Context context)
    {

        triangleDownBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.magnifier_triangle_down);
        triangleOnBitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.magnifier_triangle_on);
        Bitmap bitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.tagging);
        byte[] chunk = bitmap.getNinePatchChunk();
        drawRect = new Rect();

        backgroundPatch = new NinePatch(bitmap, chunk, null);

        triangleMargin = Util.dipToPixel(context, 10);
        triangleWidth = triangleDownBitmap.getWidth();
        triangleHeight = triangleDownBitmap.getHeight();
    }

    public int getTriangleHeight()
    {
        return triangleHeight;
    }

    public int getTriangleWidth()
    {
        return triangleWidth;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The background rectangle gives up triangleHeight on the pointer side, leaving that strip
        // free for the triangle.
        getDrawingRect(drawRect);
        if (!triangleAtBottom)
            drawRect.top += triangleHeight;
        else
            drawRect.bottom -= triangleHeight;
        backgroundPatch.draw(canvas, drawRect);
        super.onDraw(canvas);
        int w = drawRect.width();

        // Keeps the triangle inside the body and stores the clamped value back. For example, with
        // a width of 300, a margin of 10, a 20 px triangle and an offset of 285: 305 exceeds 290,
        // so the offset becomes 270. An offset of -5 becomes 10.
        if (triangleOffset + triangleDownBitmap.getWidth() > w - triangleMargin)
            triangleOffset = w - triangleMargin - triangleDownBitmap.getWidth();
        else if (triangleOffset < 0)
            triangleOffset = triangleMargin;

        // The triangle is drawn a few pixels into the background, 4 below or 3 above, so the two
        // overlap at the joint.
        if (triangleAtBottom)
            canvas.drawBitmap(triangleDownBitmap, triangleOffset, drawRect.bottom - 4, null);
        else
            canvas.drawBitmap(triangleOnBitmap, triangleOffset, drawRect.top - triangleHeight + 3, null);
    }

    /**
     * Only recycles bitmaps that BitmapUtil does not report as in use; drawing this view
     * afterwards would use recycled bitmaps.
     */
    public void recycle()
    {
        if (!BitmapUtil.isInUse(triangleDownBitmap))
            triangleDownBitmap.recycle();
        if (!BitmapUtil.isInUse(triangleOnBitmap))
            triangleOnBitmap.recycle();
    }

    public void setTriangle(int offset, boolean atBottom)
    {
        triangleOffset = offset;
        triangleAtBottom = atBottom;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom)
    {
        // Reserves room for the triangle. With the triangle on top, the top padding becomes
        // triangleHeight plus the given bottom. Otherwise the bottom padding becomes
        // triangleHeight plus the given top.
        if (!triangleAtBottom)
            top = triangleHeight + bottom;
        else
            bottom = triangleHeight + top;
        super.setPadding(left, top, right, bottom);
    }

}
