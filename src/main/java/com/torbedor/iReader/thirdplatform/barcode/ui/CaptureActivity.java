/*
 * Runs the full-screen camera scanner for barcodes and QR codes. A SurfaceHolder callback asks for
 * camera permission, then starts a DecodeThread that is fed preview frames. Results come back
 * through onHandleMessage on the app's current handler and go on to onScanResult. QrParser routes
 * each result to a web page, a Wi-Fi book transfer screen, a browser confirmation, a server lookup
 * or a plain text screen. The server lookup may offer to queue the books it returns for download.
 * mCurrentState, iS_PreViewing and mIsFlashOn are shared by the lifecycle methods, the message
 * handler and the runnables, and pauseScanning, closeCamera and restartPreview move the scanner
 * between scanning and idle.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import aa.ActionDispatcher;

import http.HttpEventListener;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.dialog.ListenerDialogEvent;
import com.torbedor.iReader.ui.view.AlphaImageView;
import com.torbedor.net.HttpChannel;

import ee.DeviceUtil;

import http.HttpEvent;

import cc.PluginNavigator;

import web.WebPageOpener;

import f7.UiHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import w9.DownloadManager;

import xd.QrBook;
import xd.QrLink;
import xd.QrParser;
import xd.QrError;
import xd.DecodeThread;
import xd.CameraManager;

import com.google.zxing.Result;

// 扫码界面
public class CaptureActivity extends ActivityBase {
    public TextView mTextViewBarContent;
    public TextView mTvBarErrorHint;
    public TextView mTvSwitch;
    public AlphaImageView mIVBack;
    public SurfaceView mSurface;
    public LinearLayout mLLReturn;
    public LinearLayout mRLFlashLight;
    public ViewfinderView mViewfinderView;
    public ImageView mIVFlashLight;
    /**
     * Set to PREVIEW when a frame is requested, SUCCESS when a result arrives, and DONE on pause
     * or close; only PREVIEW lets message 7001 ask for autofocus again.
     */
    public ScanState mCurrentState;
    /**
     * Starts true and is set back to true by resetState, startScanning, pauseScanning and
     * closeCamera; only the flash button click makes it false, so a new scan always begins in the
     * true state.
     */
    public boolean mIsFlashOn = true;

    /**
     * Passed with hasSurface to the viewfinder every 30 ms by refreshRunnable; it is true between
     * startScanning or restartPreview and the next pause or close.
     */
    public boolean iS_PreViewing = false;
    public Vector<BarcodeFormat> decodeFormats;
    public DecodeThread mDecodeThread;
    public boolean hasSurface = false;
    public String characterSet;
    public Handler handler;

    public SurfaceHolder mSurfaceHolder;
    /**
     * Records whether handleQrResult dealt with the current server reply, so that a later error
     * event from the same request does not restart the preview or show a network toast on top of
     * it.
     */
    public boolean mHasHandleCallback = false;
    /**
     * Only one lookup runs at a time: requestQrUrl cancels the previous channel before it replaces
     * it, and cancelling the progress dialog cancels this one.
     */
    public HttpChannel mHttp;

    @Override
    public int getStatusBarBgColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    @Override
    public int getContentPaddingTop() {
        return 0;
    }

    /**
     * The states move PREVIEW to SUCCESS when a result arrives and to DONE when scanning pauses or
     * closes; restartPreview and startScanning set PREVIEW again.
     */
    public enum ScanState {
        PREVIEW, SUCCESS, DONE
    }

    @Override
    public void onCreate(Bundle icicle) {
        // Window features have to be requested before content is added, so these calls come before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 隐藏状态栏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏幕

        super.onCreate(icicle);

        LOG.E("dalongTest", "onCreate");
        setContentView(R.layout.barcode_capture_act);

        // On devices flagged by DeviceUtil, the top bar is pushed down 24 dp; the margin is
        // changed on the params object the view already holds.
        if (DeviceUtil.needTopOffset) {
            View v = findViewById(R.id.ll_top);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
            layoutParams.topMargin = Util.dipToPixel2(24);
        }

        // Cached so that the hint runnable can be posted and cancelled on the same handler.
        handler = getHandler();
        resetState();
        initViews();
        initListeners();

        BEvent.event("search02");
    }

    /**
     * Resources come from the application instance, not from this activity's own context.
     */
    @Override
    public Resources getResources() {
        return IreaderApplication.getInstance().getResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.E("dalongTest", "onDestroy");
    }

    /**
     * A null format list and a null character set are handed to the DecodeThread that
     * startScanning creates.
     */
    private void resetState() {
        iS_PreViewing = false;
        decodeFormats = null;
        characterSet = null;
        mIsFlashOn = true;
    }

    /**
     * The preview callback is added here, but the camera does not start until surfaceChanged has
     * obtained the camera permission.
     */
    private void initViews() {
        mSurface = (SurfaceView) findViewById(R.id.preview_view);
        mSurfaceHolder = mSurface.getHolder();
        mSurfaceHolder.addCallback(new PreviewCallback());
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mLLReturn = (LinearLayout) findViewById(R.id.llreturn);
        mIVBack = (AlphaImageView) findViewById(R.id.ivBack);
        mIVBack.setColorFilter(0xFFFCFCFC);
        mViewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        mIVFlashLight = (ImageView) findViewById(R.id.ivFlashLight);
        mRLFlashLight = (LinearLayout) findViewById(R.id.rlFlashLight);
        mTextViewBarContent = (TextView) findViewById(R.id.tvBarContent);
        mTvBarErrorHint = (TextView) findViewById(R.id.tvBarErrorHint);
        mTvSwitch = (TextView) findViewById(R.id.tvSwitch);

        mRLFlashLight.setVisibility(View.INVISIBLE);
        // The text views and the flash toggle are placed under the scan frame. For example, with a
        // frame bottom of 800 px and 16 dp equal to 48 px, the hint gets a top margin of 848 px
        // and the flash toggle gets 800 plus 88 dp. With no frame, all three are hidden.
        Rect cropRect = CameraManager.getInstance().getFramingRect();
        if (null != cropRect) {
            mTextViewBarContent.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTextViewBarContent.getLayoutParams();
            if (layoutParams == null) {
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, used only when the view had no
                // params yet.
                layoutParams = new RelativeLayout.LayoutParams(-1, -2);
            }

            layoutParams.topMargin = cropRect.bottom + Util.dipToPixel(getApplicationContext(), 16);
            mTextViewBarContent.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) mTvBarErrorHint.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(-1, -2);
            }

            layoutParams.topMargin = cropRect.bottom + Util.dipToPixel(getApplicationContext(), 16);
            mTvBarErrorHint.setLayoutParams(layoutParams);


            mRLFlashLight.setVisibility(View.VISIBLE);

            layoutParams = (RelativeLayout.LayoutParams) mRLFlashLight.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            }

            layoutParams.topMargin = cropRect.bottom + Util.dipToPixel(getApplicationContext(), 88);
            mRLFlashLight.setLayoutParams(layoutParams);

        } else {
            // The error hint is hidden here too, but setHintVisible can show it again later,
            // because it checks only that the views exist.
            mTextViewBarContent.setVisibility(View.INVISIBLE);
            mTvBarErrorHint.setVisibility(View.INVISIBLE);
            mRLFlashLight.setVisibility(View.INVISIBLE);
        }

    }

    private void initListeners() {
        mLLReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRLFlashLight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag flips first, so both the icon and the torch follow the new value.
                mIsFlashOn = !mIsFlashOn;
                updateFlashUi(mIsFlashOn);
                setTorch(mIsFlashOn);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        checkMultiWindow();
    }

    /**
     * Split-screen is not supported: from API 24 on, the activity closes with a toast when it
     * starts in, or changes into, multi-window mode. isFinishing stops a second toast while it is
     * already closing.
     */
    private void checkMultiWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode() && !isFinishing()) {
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            finish();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        checkMultiWindow();
    }

    @Override
    public void onStop() {
        super.onStop();
        LOG.E("dalongTest", "onStop");
        tryDismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so that a server reply after returning to the screen is treated as not yet
        // handled.
        mHasHandleCallback = false;
        LOG.E("dalongTest", "onResume");
        // 10秒后显示提示
        if (handler != null) {
            // If nothing is recognised within 10 seconds, hintRunnable swaps the normal hint for
            // the error hint. onPause, finish and any product or QR result cancel it.
            handler.postDelayed(hintRunnable, 10 * 1000);
        }
        // The camera is bound to the holder again because onPause closes the driver.
        // restartPreview only asks for a frame once a DecodeThread exists, which happens after the
        // first permission grant.
        initCamera(mSurfaceHolder);
        restartPreview();
        // 检查相机权限状态
        try {
            // Once the user grants the camera permission, for example after visiting settings, any
            // permission tip still on screen is removed.
            if (UiHelper.isPermissionTipShowing()) {
                if (UiHelper.hasPermission(Manifest.permission.CAMERA)) {
                    UiHelper.hidePermissionTip();
                }
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LOG.E("dalongTest", "onPause");
        // Preview and torch are stopped and the hint is reset, then the driver is closed; the
        // DecodeThread is left running until the surface is destroyed.
        pauseScanning();
        cancelHintRunnable();
        setHintVisible(false);
        CameraManager.getInstance().closeDriver();
    }

    /**
     * Handles a scan result.
     */
    public void onScanResult(Result result, Bitmap barcode) {
        BEvent.event("sd0502");
        String strResult = result.getText();
        BarcodeFormat mBarcodeFormat = result.getBarcodeFormat();

        // Product barcodes go to the barcode web page with the scanned text as the isbn parameter.
        // A result of 9780000000000 opens BARCODE_URL followed by "&isbn=9780000000000". Formats
        // that are neither product codes nor QR codes are ignored and leave the state at SUCCESS.
        if (QrParser.isProductBarcode(mBarcodeFormat)) {
            cancelHintRunnable();
            String url = URL.BARCODE_URL + "&isbn=" + strResult;
            WebPageOpener.open(this, url, false);
            return;
        }

        if (QrParser.isQrCode(mBarcodeFormat)) {
            cancelHintRunnable();
            LOG.E("TAG", strResult);
            // Server QR URLs go through the server lookup, except for URLs that contain
            // "qr.EinkLogin" after the first character, which open directly in the in-app web
            // view.
            if (QrParser.isServerQrUrl(strResult)) {
                if (strResult.indexOf("qr.EinkLogin") > 0) {
                    WebPageOpener.open(this, strResult, false);
                } else {
                    // Scanning stops while the lookup runs; the reply handler, the cancel listener
                    // or the error event resumes it.
                    pauseScanning();
                    APP.showProgressDialog(APP.getString(R.string.barcode_processing), mCancelListener, null);
                    requestQrUrl(strResult);
                }

            } else if (QrParser.isWifiSendBookUrl(strResult)) {
                // Without storage permission, nothing else happens and the scanner stays in the
                // SUCCESS state.
                if (!UiHelper.checkStoragePermission(this)) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_FROM_WIFISENDBOOK", true);
                bundle.putString("WIFI_SERVER_URL", strResult);

                // The scanned server address and a flag are passed in a bundle to the local book
                // screen, which is opened as a plugin fragment.
                PluginNavigator.startPluginFragment(true, this, PluginNavigator.getFragmentPath(LocalBookFragment.class.getSimpleName()), bundle, -1, true);
            } else if (QrParser.isWebUrl(strResult)) {
                // Any other web URL is shown in a confirmation dialog, with the URL passed as the
                // dialog's extra so that mConfirmListener can open it.
                pauseScanning();
                String msg = APP.getString(R.string.barcode_scan_link) + strResult + APP.getString(R.string.barcode_open);
                APP.showDialog(APP.getString(R.string.ask_tital), msg, R.array.alert_btn_d, mConfirmListener, strResult);
            } else {
                // Text that matches none of the QR cases is shown as raw content on
                // ResultActivity.
                Intent intent = new Intent(this, ResultActivity.class);
                intent.putExtra("content", strResult);
                APP.startActivity(intent);
            }
        }
    }

    /**
     * Handles the web link confirmation. Scanning resumes unless the user confirms and a browser
     * opens the URL; if no browser can open it, a toast is shown and scanning resumes.
     */
    public ListenerDialogEvent mConfirmListener = new ListenerDialogEvent() {
        @Override
        public void onEvent(int key, Object msg, Object extra, int id) {
            if (key == 1) {
                if ((Boolean) msg) {
                    if (extra != null) {
                        if (!APP.openURLByBrowser((String) extra)) {
                            APP.showToast(APP.getString(R.string.barcode_no_browser_open));
                            restartPreview();
                        }
                    } else {
                        restartPreview();
                    }
                } else {
                    restartPreview();
                }

            } else {
                restartPreview();
            }
        }

    };

    /**
     * Both failure types end in the same camera error toast, so a failed bind never leaves the
     * activity.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.getInstance().setPreviewDisplay(surfaceHolder);
        } catch (IOException ioe) {
            APP.showToast(APP.getString(R.string.barcode_camera_error));
        } catch (Exception e) {
            APP.showToast(APP.getString(R.string.barcode_camera_error));
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        // These messages arrive on APP.getCurrHandler, where CameraManager and the decode thread
        // post their callbacks.
        switch (msg.what) {
            case 7001:
                // Autofocus asks for itself again through 7001, which keeps focusing in a loop
                // until the state leaves PREVIEW.
                if (mCurrentState == ScanState.PREVIEW) {
                    CameraManager.getInstance().requestAutoFocus(APP.getCurrHandler(), 7001);
                }
                break;
            case 7003:
                // Queued duplicates of 7003 are dropped, so only one decoded Result, carried in
                // msg.obj, is handled per scan.
                APP.removeMessage(7003);
                mCurrentState = ScanState.SUCCESS;
                onScanResult((Result) msg.obj, null);
                TaskMgr.getInstance().addFeatureTask(6);
                break;
            case 7004:
                // Asks for the next frame with 7005 while keeping the state at PREVIEW; nothing is
                // asked for if no decode thread is running.
                if (mDecodeThread != null) {
                    mCurrentState = ScanState.PREVIEW;
                    CameraManager.getInstance().requestPreviewFrame(mDecodeThread.getHandler(), 7005);
                }
                break;
            case 7011:
                updateFlashUi(mIsFlashOn);
                break;
            default:
                break;

        }
    }

    private void updateFlashUi(boolean isFlashOpen) {
        try {
            if (isFlashOpen) {
                mIVFlashLight.setImageResource(R.drawable.barcode_light_on);
                mTvSwitch.setText(APP.getString(R.string.open));
            } else {
                mIVFlashLight.setImageResource(R.drawable.barcode_light_off);
                mTvSwitch.setText(APP.getString(R.string.close));
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Posts itself again every 30 ms on the current app handler. Callers always remove it before
     * posting, so only one loop runs; closeCamera is the only place that removes it without
     * posting it again.
     */
    public Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            mViewfinderView.refresh(hasSurface, iS_PreViewing);
            if (APP.getCurrHandler() != null)
                APP.getCurrHandler().postDelayed(this, 30);

        }
    };

    /**
     * Shows the error hint in place of the normal one; it is posted from onResume with a 10 second
     * delay.
     */
    public Runnable hintRunnable = new Runnable() {
        @Override
        public void run() {
            setHintVisible(true);
        }
    };

    private void cancelHintRunnable() {
        if (handler != null && hintRunnable != null) {
            handler.removeCallbacks(hintRunnable);
        }
    }

    /**
     * Runs only after the camera permission has been granted in surfaceChanged. It binds the
     * holder, replaces any old decode thread, starts the viewfinder refresh and flash UI, then
     * starts the preview and asks for the first frame and autofocus.
     */
    private void startScanning(SurfaceHolder holder) {
        initCamera(holder);
        BEvent.event("sd0501");
        mIsFlashOn = true;
        iS_PreViewing = true;
        // The old thread gets 7006 and is joined, so it has ended before a new one is created; any
        // failure here is logged and a new thread is still started.
        if (mDecodeThread != null) {
            try {
                Message.obtain(mDecodeThread.getHandler(), 7006).sendToTarget();
                mDecodeThread.join();
            } catch (Exception e) {
                LOG.e(e);
            }
        }
        mDecodeThread = new DecodeThread(decodeFormats, characterSet);
        mDecodeThread.start();
        if (APP.getCurrHandler() != null) {
            // Removing before posting keeps only one refresh loop and one pending 7011.
            APP.getCurrHandler().removeCallbacks(refreshRunnable);
            APP.getCurrHandler().post(refreshRunnable);
            APP.getCurrHandler().removeMessages(7011);
            APP.getCurrHandler().sendEmptyMessage(7011);
        }
        // Preview starts before the torch is set and before the frame and autofocus requests are
        // made.
        CameraManager.getInstance().startPreview();
        setTorch(mIsFlashOn);
        if (mDecodeThread != null) {
            mCurrentState = ScanState.PREVIEW;
            CameraManager.getInstance().requestPreviewFrame(mDecodeThread.getHandler(), 7005);
            CameraManager.getInstance().requestAutoFocus(APP.getCurrHandler(), 7001);
        }
    }

    /**
     * Full shutdown, run when the surface is destroyed. It ends the decode thread, clears the
     * queued result, frame, refresh and flash messages, and closes the driver; any exception is
     * logged instead of thrown.
     */
    private void closeCamera() {
        try {
            mCurrentState = ScanState.DONE;
            mIsFlashOn = true;
            iS_PreViewing = false;
            //关闭闪光灯
            setTorch(mIsFlashOn);

            CameraManager.getInstance().stopPreview();

            // Joining after 7006 waits for the decode thread to end before the handler is cleared
            // and the driver is closed.
            if (mDecodeThread != null) {
                try {
                    Message.obtain(mDecodeThread.getHandler(), 7006).sendToTarget();
                    mDecodeThread.join();
                } catch (InterruptedException e) {
                    LOG.e(e);
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
            if (APP.getCurrHandler() != null) {
                // A result or frame message already queued is removed so that it is not handled
                // after the camera is closed.
                APP.getCurrHandler().removeMessages(7003);
                APP.getCurrHandler().removeMessages(7004);
                APP.getCurrHandler().removeCallbacks(refreshRunnable);
                APP.getCurrHandler().removeMessages(7011);
            }
            CameraManager.getInstance().closeDriver();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Stops scanning without ending the decode thread or closing the driver, so restartPreview can
     * resume. Pending 7003 and 7004 are removed so that a queued result cannot come in while
     * paused.
     */
    private void pauseScanning() {
        try {
            mCurrentState = ScanState.DONE;
            mIsFlashOn = true;
            iS_PreViewing = false;
            if (APP.getCurrHandler() != null) {
                APP.getCurrHandler().sendEmptyMessage(7011);
                APP.getCurrHandler().removeMessages(7003);
                APP.getCurrHandler().removeMessages(7004);
                APP.getCurrHandler().sendEmptyMessage(7011);
            }
            setTorch(mIsFlashOn);
            CameraManager.getInstance().stopPreview();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    //开启或关闭闪光灯
    private void setTorch(boolean isFlashOn) {
        try {
            if (isFlashOn) {
                CameraManager.getInstance().turnOffFlash();
            } else {
                CameraManager.getInstance().turnOnFlash();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Resumes scanning on the camera that is already open. The state is set to PREVIEW before the
     * frame and autofocus requests, so the 7001 autofocus loop continues.
     */
    private void restartPreview() {
        iS_PreViewing = true;
        if (APP.getCurrHandler() != null) {
            APP.getCurrHandler().removeCallbacks(refreshRunnable);
            APP.getCurrHandler().post(refreshRunnable);
            APP.getCurrHandler().removeMessages(7011);
            APP.getCurrHandler().sendEmptyMessage(7011);
        }
        CameraManager.getInstance().startPreview();
        mCurrentState = ScanState.PREVIEW;
        if (mDecodeThread != null) {
            CameraManager.getInstance().requestPreviewFrame(mDecodeThread.getHandler(), 7005);
            CameraManager.getInstance().requestAutoFocus(APP.getCurrHandler(), 7001);
        }
    }

    /**
     * Fetches the scanned server URL, with the app's parameters appended, and hands the body to
     * handleQrResult. Any earlier request is cancelled first, and the handled flag is reset for
     * this request.
     */
    private void requestQrUrl(final String url) {
        if (mHttp != null) {
            mHttp.cancel();
        }
        mHasHandleCallback = false;
        mHttp = new HttpChannel();
        mHttp.setOnHttpEventListener(new HttpEventListener() {

            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object param) {
                // Event 0 hides the progress dialog; scanning resumes with a network toast only if
                // no reply has been handled yet.
                if (eventType == 0) {
                    APP.hideProgressDialog();
                    if (!mHasHandleCallback) {
                        restartPreview();
                        APP.showToast(APP.getString(R.string.tip_net_error));
                    }
                } else if (eventType == 5) {
                    APP.hideProgressDialog();
                    String result = (String) param;
                    // Each false return from handleQrResult has already restarted the preview, so
                    // only the failure toast is needed here.
                    mHasHandleCallback = handleQrResult(url, result);
                    if (!mHasHandleCallback) {
                        APP.showToast(APP.getString(R.string.barcode_get_error));
                    }
                }

            }
        });
        String req = URL.appendURLParam(url);
        LOG.E("dalongTest", "request qr url:" + req);
        mHttp.getUrlString(req);
    }

    /**
     * Returns true when the reply was acted on. Empty text, text that is not JSON or JSON missing
     * "Action" or "Data", an unknown action or a QRLink without openType all resume scanning and
     * return false. Example: {"Action":"QRLink","Data":{...}} with openType "inside" opens the
     * in-app page and returns true.
     */
    private boolean handleQrResult(String url, String result) {
        if (TextUtils.isEmpty(result)) {
            restartPreview();
            return false;
        }

        try {
            JSONObject json = new JSONObject(result);
            String action = json.optString("Action", "");
            JSONObject data = json.optJSONObject("Data");
            if (TextUtils.isEmpty(action) || null == data) {
                restartPreview();
                return false;
            }

            // Action names are matched without regard to case.
            if ("QRDownload".equalsIgnoreCase(action)) {
                ArrayList<QrBook> books = QrParser.parseBookList(data);
                if (null == books || books.size() <= 0) {
                    restartPreview();
                    return false;
                }

                // The first book's name in 《》 brackets starts the message. One book adds the
                // single-book text; three books add the plural text, then 3, then the add-to-shelf
                // text.
                String name = "《" + PATH.getBookNameNoQuotation(books.get(0).bookName) + "》";
                String msg = APP.getString(R.string.barcode_scan_data);
                if (books.size() == 1) {
                    msg += name + APP.getString(R.string.barcode_zhe) + APP.getString(R.string.barcode_add_bookshelf);
                } else {
                    msg += name + APP.getString(R.string.barcode_deng) + books.size() +
                            APP.getString(R.string.barcode_add_bookshelf);
                }
                showAddBookDialog(books, msg);
            } else if ("QRLink".equalsIgnoreCase(action)) {
                QrLink qrLink = QrParser.parseLink(data);
                if (null == qrLink || TextUtils.isEmpty(qrLink.openType)) {
                    restartPreview();
                    return false;
                }

                // Any openType other than "inside" opens the URL in an outside browser.
                if (qrLink.openType.equals("inside")) {
                    WebPageOpener.open(this, qrLink.url, false);
                } else {
                    APP.openURLByBrowser(qrLink.url);
                }

            } else if ("QRError".equalsIgnoreCase(action)) {
                // Scanning resumes before the error is parsed, so a QRError always returns to
                // preview; it returns true only when the error message can be shown.
                restartPreview();
                QrError qrError = QrParser.parseError(data);
                if (null == qrError) {
                    return false;
                }
                APP.showToast(qrError.msg);
            } else {
                restartPreview();
                return false;
            }
            // Reached for QRDownload, QRLink and a parsed QRError.
            return true;
        } catch (JSONException exception) {
            LOG.e(exception);
            // A reply that is not JSON but is HTML is treated as a web page, and the scanned URL
            // itself is opened in the app.
            if (Util.isHtmlSource(result)) {
                WebPageOpener.open(this, url, false);
                return true;
            } else {
                restartPreview();
                return false;
            }
        }
    }

    /**
     * Asks whether to add the parsed books. Confirming queues or resumes each book's download and
     * then closes the scanner with result code 10.
     */
    private void showAddBookDialog(final ArrayList<QrBook> books, String msg) {
        ListenerDialogEvent listener = new ListenerDialogEvent() {

            @Override
            public void onEvent(int key, Object msg, Object extra, int id) {
                // Scanning resumes first, so declining or dismissing the dialog goes straight back
                // to the preview.
                restartPreview();
                if (key == 1) {
                    boolean confirm = (Boolean) msg;
                    if (!confirm) {
                        return;
                    }

                    for (int i = 0; i < books.size(); i++) {
                        QrBook book = books.get(i);
                        // When PluginRely.getP3, read as an integer, reaches the threshold and the
                        // book carries both extension markers, its extData is sent to
                        // ActionDispatcher as a QRDownload action in place of a file download.
                        if (Integer.parseInt(PluginRely.getP3()) >= 16020003
                                && book.extFlag == 1
                                && book.extType == 5) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("Action", "QRDownload");
                                jsonObject.put("Data", book.extData);
                                ActionDispatcher.getInstance().dispatch(jsonObject);
                            } catch (Exception e) {
                                LOG.e(e);
                            }
                            continue;
                        }

                        // Books are tracked by a path under the book directory, built from the
                        // file name after Util.getLegalFileName.
                        String filePath = PATH.getBookDir() + Util.getLegalFileName(book.fileName);
                        // A book not yet known to DownloadManager is downloaded fresh; books
                        // without a download URL are skipped with no toast.
                        if (!DownloadManager.getInstance().hasBook(filePath)) {
                            String downloadUrl = book.downloadUrl;
                            LOG.E("dalongTest", "downloadURL:" + downloadUrl);
                            if (TextUtils.isEmpty(downloadUrl)) {
                                continue;
                            }

                            // The old file, its cache file and its database record are removed
                            // before the download is added, so nothing from an earlier copy stays
                            // with the new one.
                            FILE.delete(filePath);
                            FILE.delete(PATH.getBookCachePathNamePostfix(filePath));
                            DBAdapter.getInstance().deleteBook(filePath);
                            int type = book.bookType;
                            downloadUrl = URL.appendURLParam(downloadUrl);

                            HashMap<String, Object> props = new HashMap<>();
                            props.put("getDRMAuth", false);
                            props.put("bookVersion", 0);
                            props.put("resourceName", book.resourceName);
                            props.put("resourceId", book.resourceId);
                            props.put("resourceType", book.resourceType);
                            props.put("resourceVersion", book.resourceVersion);
                            // The book is added with a zero version and no DRM auth request; its
                            // resource fields go in the props map.
                            DownloadManager.getInstance().addDownload(type, filePath, 0, "", downloadUrl, props);

                            String name = "《" + PATH.getBookNameNoQuotation(book.bookName) + "》";
                            APP.showToast(name + APP.getString(R.string.add_bookshelf_succ));

                        } else {
                            // A known book is resumed if it is incomplete; both paths show the
                            // same added-to-shelf toast.
                            if (!DownloadManager.getInstance().isDownloadComplete(filePath)) {
                                DownloadManager.getInstance().resumeDownload(filePath);
                            }
                            String name = "《" + PATH.getBookNameNoQuotation(book.bookName) + "》";
                            APP.showToast(name + APP.getString(R.string.add_bookshelf_succ));
                        }
                    }

                    // Runs once after all books are processed, and only on confirm.
                    setResult(10);
                    finish();
                }

            }
        };
        APP.showDialog(APP.getString(R.string.ask_tital), msg, R.array.alert_btn_d, listener, null);
    }

    /**
     * Cancelling the progress dialog drops the lookup in flight and resumes scanning.
     */
    public APP.CancelCallback mCancelListener = new APP.CancelCallback() {

        @Override
        public void onCancel(Object objParam) {
            if (null != mHttp)
                mHttp.cancel();
            restartPreview();
        }
    };

    /**
     * Shows either the normal hint or the error hint, never both: true shows the error hint, false
     * shows the normal one.
     */
    private void setHintVisible(boolean isVisible) {
        if (mTextViewBarContent != null && mTvBarErrorHint != null) {
            mTextViewBarContent.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
            mTvBarErrorHint.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }


    @Override
    public void finish() {
        super.finish();
        // The right-in, right-out transition is applied after the finish call, and the pending 10
        // second hint is cancelled.
        PluginUtil.activityRightInRightOut(this);
        cancelHintRunnable();
    }

    /**
     * Tracks the preview surface: hasSurface follows its lifetime, and destroying it shuts the
     * camera down fully.
     */
    public class PreviewCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            hasSurface = true;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Losing the surface ends the decode thread and closes the driver; a later
            // surfaceChanged starts everything again.
            hasSurface = false;
            closeCamera();
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
            hasSurface = true;
            // Each surface change asks for the camera permission, and a grant starts scanning on
            // this holder. The two deny runnables both log "usPe_popup_click" with pos 5,
            // differing only in "tg", hide the tip and finish; the first also opens the app's
            // settings page.
            UiHelper.requestPermission("5", Manifest.permission.CAMERA, APP.getString(R.string.zz_tip_msg_permission_request_camera), new Runnable() {
                @Override
                public void run() {
                    startScanning(holder);
                }
            }, null, new Runnable() {
                @Override
                public void run() {
                    UiHelper.openPermissionSettings(APP.getCurrActivity(), APP.getPackageName());
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("tg", "1");
                    params.put("pos", "5");
                    BEvent.event("usPe_popup_click", params);
                    UiHelper.hidePermissionTip();
                    finish();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("tg", "0");
                    params.put("pos", "5");
                    BEvent.event("usPe_popup_click", params);
                    UiHelper.hidePermissionTip();
                    finish();
                }
            });

        }

    }
}
