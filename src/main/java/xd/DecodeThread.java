package xd;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Decodes preview frames on its own looper: 7005 (obj = NV21 frame, arg1/arg2 = its size) is
 * decoded inside the framing rect and answered on the current screen's handler with 7003 (obj =
 * the zxing Result) or 7004 (nothing found); 7006 ends the thread.
 */
public class DecodeThread extends Thread {
    private final MultiFormatReader mReader = new MultiFormatReader();
    private final CountDownLatch mReady = new CountDownLatch(1);
    private Handler mHandler;

    /** Without formats it reads the product codes and QR codes that the scanner acts on. */
    public DecodeThread(Vector<BarcodeFormat> decodeFormats, String characterSet) {
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<>(Arrays.asList(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                    BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.QR_CODE));
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        mReader.setHints(hints);
    }

    /** The decode looper's handler; waits until the thread has started it. */
    public Handler getHandler() {
        try {
            mReady.await();
        } catch (InterruptedException e) {
            LOG.e(e);
        }
        return mHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 7005) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                } else if (msg.what == 7006) {
                    Looper.myLooper().quit();
                }
            }
        };
        mReady.countDown();
        Looper.loop();
    }

    private void decode(byte[] data, int width, int height) {
        Rect rect = CameraManager.getInstance().getFramingRectInPreview(width, height);
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    rect.left, rect.top, rect.width(), rect.height(), false);
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            mReader.reset();
        }
        Handler handler = APP.getCurrHandler();
        if (handler != null) {
            if (result != null) {
                Message.obtain(handler, 7003, result).sendToTarget();
            } else {
                handler.sendEmptyMessage(7004);
            }
        }
    }
}
