package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

/** A view that draws a cover bitmap over a default one; a pressed cover is tinted while pressEffectEnabled. */
public abstract class CoverView extends View {
    public boolean pressEffectEnabled = true;

    public CoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Clears the cover so the view can show another book. */
    public abstract void reset();

    public abstract void setImageBitmap(Bitmap bitmap, boolean animate);

    public abstract void setImageBitmap(Bitmap bitmap);

    public abstract void setImageDefault(Bitmap bitmap);

    public abstract void setImageDefault(BitmapDrawable drawable);
}
