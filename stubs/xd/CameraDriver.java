package xd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the camera device (android.hardware.Camera) behind CameraManager: what it "sees" is
 * the picture file named by the system property camera.picture (any format BitmapFactory reads),
 * handed out as NV21 preview frames (luminance plane from the pixels, neutral chroma). No picture
 * gives a grey frame. Focus always succeeds; the torch is a flag.
 */
public class CameraDriver {
    private static final int FRAME_DELAY = 50;

    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height);
    }

    private boolean mTorch;
    private boolean mPreviewing;
    private PreviewCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            PreviewCallback callback = mCallback;
            if (mPreviewing && callback != null) {
                mCallback = null;
                deliver(callback);
            }
        }
    };

    public static CameraDriver open() {
        return new CameraDriver();
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
    }

    public void startPreview() {
        mPreviewing = true;
    }

    public void stopPreview() {
        mPreviewing = false;
    }

    public void release() {
        mPreviewing = false;
        mCallback = null;
        mTorch = false;
    }

    public void setTorch(boolean on) {
        mTorch = on;
    }

    public void autoFocus(Runnable done) {
        mHandler.postDelayed(done, FRAME_DELAY);
    }

    /** The next frame goes to callback once (null drops the request). */
    public void setOneShotPreviewCallback(PreviewCallback callback) {
        mCallback = callback;
        mHandler.removeCallbacks(mFrame);
        if (callback != null) {
            mHandler.postDelayed(mFrame, FRAME_DELAY);
        }
    }

    private static void deliver(PreviewCallback callback) {
        Bitmap picture = null;
        try {
            byte[] file = Files.readAllBytes(Paths.get(System.getProperty("camera.picture")));
            picture = BitmapFactory.decodeByteArray(file, 0, file.length);
        } catch (Exception e) {
            // no picture: the camera sees grey
        }
        int width = picture == null ? 640 : picture.getWidth() & ~1;
        int height = picture == null ? 480 : picture.getHeight() & ~1;
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        if (picture != null) {
            int[] pixels = new int[width * height];
            picture.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                nv21[i] = (byte) ((((p >> 16) & 0xff) * 77 + ((p >> 8) & 0xff) * 150 + (p & 0xff) * 29) >> 8);
            }
        }
        callback.onPreviewFrame(nv21, width, height);
    }
}
