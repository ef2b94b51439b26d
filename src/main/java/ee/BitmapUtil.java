package ee;

import android.graphics.Bitmap;

public class BitmapUtil {
    /** True when there is no bitmap to draw: none, or recycled. */
    public static boolean isEmpty(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }
}
