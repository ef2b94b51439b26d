package com.torbedor.iReader.local.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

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
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int size = Math.max(getLayoutParams() == null ? 0 : getLayoutParams().width, 1);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        setImageBitmap(BitmapFactory.decodeFile(path, options));
    }
}
