package xd;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.torbedor.iReader.app.APP;

import java.io.IOException;

/**
 * The scanner's camera: opens the driver, runs the preview, hands one frame per request to the
 * decoder and re-arms autofocus; the framing rect is the centred square that is decoded.
 */
public class CameraManager {
    private static final int AUTO_FOCUS_INTERVAL = 1500;
    private static CameraManager sInstance;

    private CameraDriver mDriver;
    private boolean mPreviewing;
    private Rect mFramingRect;

    public static synchronized CameraManager getInstance() {
        if (sInstance == null) {
            sInstance = new CameraManager();
        }
        return sInstance;
    }

    /** The square, 5/8 of the screen's short side, in the middle of the screen. */
    public Rect getFramingRect() {
        if (mFramingRect == null) {
            DisplayMetrics dm = APP.getAppContext().getResources().getDisplayMetrics();
            int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
            int left = (dm.widthPixels - side) / 2;
            int top = (dm.heightPixels - side) / 2;
            mFramingRect = new Rect(left, top, left + side, top + side);
        }
        return mFramingRect;
    }

    /** The framing rect in the coordinates of a preview frame of the given size. */
    public Rect getFramingRectInPreview(int width, int height) {
        Rect rect = new Rect(getFramingRect());
        DisplayMetrics dm = APP.getAppContext().getResources().getDisplayMetrics();
        rect.left = rect.left * width / dm.widthPixels;
        rect.right = rect.right * width / dm.widthPixels;
        rect.top = rect.top * height / dm.heightPixels;
        rect.bottom = rect.bottom * height / dm.heightPixels;
        return rect;
    }

    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        if (mDriver == null) {
            mDriver = CameraDriver.open();
        }
        mDriver.setPreviewDisplay(holder);
    }

    public void startPreview() {
        if (mDriver != null && !mPreviewing) {
            mDriver.startPreview();
            mPreviewing = true;
        }
    }

    public void stopPreview() {
        if (mDriver != null && mPreviewing) {
            mDriver.setOneShotPreviewCallback(null);
            mDriver.stopPreview();
            mPreviewing = false;
        }
    }

    public void closeDriver() {
        if (mDriver != null) {
            mDriver.release();
            mDriver = null;
            mPreviewing = false;
        }
    }

    /** The next preview frame goes to handler as what, with the frame size in arg1 and arg2. */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (mDriver != null && mPreviewing) {
            mDriver.setOneShotPreviewCallback(new CameraDriver.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, int width, int height) {
                    Message.obtain(handler, what, width, height, data).sendToTarget();
                }
            });
        }
    }

    /** Focuses, then sends what to handler after the autofocus interval. */
    public void requestAutoFocus(final Handler handler, final int what) {
        if (mDriver != null && mPreviewing) {
            mDriver.autoFocus(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessageDelayed(what, AUTO_FOCUS_INTERVAL);
                }
            });
        }
    }

    public void turnOnFlash() {
        if (mDriver != null) {
            mDriver.setTorch(true);
        }
    }

    public void turnOffFlash() {
        if (mDriver != null) {
            mDriver.setTorch(false);
        }
    }
}
