/*
 * An ImageSpan that reports its width plus a left and a right margin, and draws the picture
 * shifted right by the left margin, so text keeps those gaps on both sides. Both margins are 0
 * until setMargins is called.
 */
package b9;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** A picture in the text with room left and right of it. */
public class PhotoMarginSpan extends ImageSpan {
    private int mLeft;
    private int mRight;

    public PhotoMarginSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    public void setMargins(int left, int right) {
        mLeft = left;
        mRight = right;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // For example, a picture 40 wide with margins 4 and 6 takes 50 in the line.
        return mLeft + super.getSize(paint, text, start, end, fm) + mRight;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        super.draw(canvas, text, start, end, x + mLeft, top, y, bottom, paint);
    }
}
