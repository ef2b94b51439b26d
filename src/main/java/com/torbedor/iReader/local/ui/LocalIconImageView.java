/*
 * Shows either a drawable resource or a picture file. The file is scaled down on decode so that a
 * large photo does not load at full size into a small thumbnail.
 */
package com.torbedor.iReader.local.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A picture's thumbnail (or an icon) in the local picture list. */
public class LocalIconImageView extends ImageView {
    public LocalIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSrcBitmap(int resId) {
        setImageResource(resId);
    }

    /** Shows the picture file, decoded at about the view's size. */
    public void setSrcBitmapPath(String path) {
        // The first pass sets only outWidth and outHeight and returns no bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        // The target is the laid-out width, at least 1 so the loop below never divides by zero,
        // even with no layout params or a negative width.
        int size = Math.max(getLayoutParams() == null ? 0 : getLayoutParams().width, 1);
        options.inSampleSize = 1;
        // Doubles the sample while both halved sides still reach the target, keeping each side at
        // least target size. For a 1000x800 picture and width 100: 2 gives 500x400, 4 gives
        // 250x200, 8 gives 125x100, and 16 would give 62, so it stops at 8. An unreadable file
        // leaves the sample at 1.
        while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // The file is opened again because the first pass consumed its stream; a failed decode
        // passes null, which clears the view.
        setImageBitmap(decode(path, options));
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        // try-with-resources closes the stream on return and on failure; an open error yields null
        // like a failed decode.
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
