package ee;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    /** True when there is no bitmap to draw: none, or recycled. */
    public static boolean isEmpty(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }



    /** Whether others may still draw the bitmap (the image cache holds it), so it must not be recycled. */
    public static boolean isInUse(Bitmap bitmap) {
        return bitmap == null || VolleyLoader.getInstance().isCached(bitmap);
    }

    /** The view drawn at its laid-out size. */
    public static Bitmap fromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes the bitmap as a PNG file; false when it can't. */
    public static boolean save(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LOG.e(e);
            return false;
        }
    }
}
