package reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.ui.extension.view.PinchImageView;

/**
 * Shows a picture of the book over the whole reading screen, growing out of where it was on the page; it can
 * be zoomed, and a tap closes it.
 */
public class ImageViewerWindow {
    private static final int ANIMATION_MS = 200;

    private final Activity mActivity;
    private final ViewGroup mParent;
    private final Rect mImageRect;
    private final PinchImageView.onImageViewStateChangeListener mListener;
    private FrameLayout mLayout;

    public ImageViewerWindow(Activity activity, ViewGroup parent, Rect imageRect,
                             PinchImageView.onImageViewStateChangeListener listener) {
        mActivity = activity;
        mParent = parent;
        mImageRect = imageRect;
        mListener = listener;
    }

    /**
     * Opens the picture file imagePath (as the engine gives it; description is its caption, unused here).
     * fromClick: opened by a tap on the picture, so it grows from the picture's place.
     */
    public void show(LayoutCore core, String imagePath, String description, boolean fromClick, boolean share) {
        Bitmap bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        PinchImageView image = new PinchImageView(mActivity);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mLayout = new FrameLayout(mActivity);
        mLayout.setBackgroundColor(Color.BLACK);
        mLayout.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mParent.addView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (fromClick && mParent.getWidth() > 0 && mParent.getHeight() > 0) {
            Animation animation = new ScaleAnimation(0.2f, 1f, 0.2f, 1f, Animation.ABSOLUTE, mImageRect.exactCenterX(),
                    Animation.ABSOLUTE, mImageRect.exactCenterY());
            animation.setDuration(ANIMATION_MS);
            mLayout.startAnimation(animation);
        }
        mListener.onImageViewShow();
    }

    private boolean isShowing() {
        return mLayout != null && mLayout.getParent() != null;
    }

    private void dismiss() {
        if (isShowing()) {
            mParent.removeView(mLayout);
            mListener.onImageViewDismiss();
        }
    }
}
