package se;

import android.graphics.drawable.GradientDrawable;

/** A top-to-bottom gradient of three colours: a themed window background. */
public class GradientBackgroundDrawable extends GradientDrawable {
    public GradientBackgroundDrawable(int startColor, int centerColor, int endColor) {
        super(Orientation.TOP_BOTTOM, new int[]{startColor, centerColor, endColor});
    }
}
