package com.torbedor.iReader.online.ui.booklist;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/** A book list's cover over its coloured background; while loading only the background shows. */
public class BookListChannelIconView extends ImageView {

    public BookListChannelIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        clearAnimation();
        setImageDrawable(null);
    }

    public void setBitmap(Bitmap bitmap) {
        clearAnimation();
        setImageBitmap(bitmap);
    }

    /** Sets the cover fading in. */
    public void setBitmapAnim(Bitmap bitmap) {
        setImageBitmap(bitmap);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(300);
        startAnimation(fadeIn);
    }
}
