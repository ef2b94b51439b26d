/*
 * Draws the image clipped to a circle centred in the view, and fades it in over 200 ms each time
 * setImageBitmap is called. An optional frame bitmap can be drawn over the whole view. setFrame
 * stores the frame address, clears the old frame and asks VolleyLoader for the picture. The
 * callback keeps the result only while that address is still the current one, so a late answer for
 * an earlier address is dropped. onDraw uses the stored frame both to shrink the circle and to
 * paint the frame on top.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;

/**
 * A round avatar: the picture is cut to a circle and fades in when it changes; a frame picture (of the
 * writer's VIP level, from its address) can be drawn around it.
 */
public class AnimateCircleImageView extends ImageView {
    /**
     * Reused on every draw so onDraw allocates no path; it is reset before each use.
     */
    private final Path mClip = new Path();
    private Bitmap mFrame;
    private String mFrameUrl;

    public AnimateCircleImageView(Context context) {
        super(context);
    }

    public AnimateCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        setAlpha(0f);
        animate().alpha(1f).setDuration(200).start();
    }

    /** The frame to draw around the avatar; empty for none. */
    public void setFrame(final String url) {
        // The same address, null against null included, keeps the frame that is already loaded or
        // loading.
        if (TextUtils.equals(url, mFrameUrl)) {
            return;
        }
        mFrameUrl = url;
        // The old frame is cleared at once so it is not shown while a new one loads or when the
        // address is empty.
        mFrame = null;
        invalidate();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        VolleyLoader.getInstance().get(url, PATH.getUsrHeadPicPath(url), new ImageListener() {
            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                if (TextUtils.equals(url, mFrameUrl) && container.mBitmap != null) {
                    mFrame = container.mBitmap;
                    invalidate();
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // With a frame, the circle shrinks by a tenth of the shorter side so the frame can ring
        // it: a 100 x 80 view gives an inset of 8 and a radius of 40 - 8 = 32.
        float inset = mFrame == null ? 0 : Math.min(w, h) / 10f;
        mClip.reset();
        mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - inset, Path.Direction.CW);
        // save and restore limit the clip to the image, so the frame drawn afterwards is not
        // clipped.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
        // The frame is stretched to the view's full bounds; a recycled bitmap is skipped because
        // drawing it throws.
        if (mFrame != null && !mFrame.isRecycled()) {
            canvas.drawBitmap(mFrame, null, new Rect(0, 0, w, h), null);
        }
    }
}
