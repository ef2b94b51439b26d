/*
 * Draws a bitmap clipped to a circle that fills the drawable's bounds. It uses the photo from
 * setPhoto when there is one, else the one from setDefaultPhoto. Each setter stores its bitmap and
 * asks for a redraw. draw builds a new shader from the current bounds every time, so bounds
 * changed later are honoured. Alpha and colour filter go to the one shared paint.
 */
package bf;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.tools.Util;

/** A user's photo drawn in a circle: the default photo until the user's own is set. */
public class UserPhotoDrawable extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mDefault;
    private Bitmap mPhoto;

    public UserPhotoDrawable() {
        // The bounds start as an 18 dp square, converted to pixels by Util.dipToPixel2.
        int size = Util.dipToPixel2(18);
        setBounds(0, 0, size, size);
    }

    public void setDefaultPhoto(Bitmap photo) {
        mDefault = photo;
        invalidateSelf();
    }

    public void setPhoto(Bitmap photo) {
        mPhoto = photo;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap photo = mPhoto != null ? mPhoto : mDefault;
        if (photo == null) {
            return;
        }
        Rect bounds = getBounds();
        BitmapShader shader = new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own to fill the bounds, so a non-square photo is stretched,
        // not cropped. For example, a 100x50 bitmap in 36x36 bounds gets scales 0.36 and 0.72.
        matrix.setScale(bounds.width() / (float) photo.getWidth(), bounds.height() / (float) photo.getHeight());
        matrix.postTranslate(bounds.left, bounds.top);
        shader.setLocalMatrix(matrix);
        mPaint.setShader(shader);
        // The radius is half the shorter side, so in non-square bounds the circle touches only the
        // short edges.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
