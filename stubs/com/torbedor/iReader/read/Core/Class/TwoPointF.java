package com.torbedor.iReader.read.Core.Class;

import android.graphics.PointF;

/**
 * Stand-in for the native layout engine's point pair: the top-left (mPoint1) and bottom-right (mPoint2) of a text
 * range on the page, such as a selection.
 */
public class TwoPointF {
    public PointF mPoint1;
    public PointF mPoint2;

    public TwoPointF() {
    }

    public TwoPointF(float left, float top, float right, float bottom) {
        mPoint1 = new PointF(left, top);
        mPoint2 = new PointF(right, bottom);
    }
}
