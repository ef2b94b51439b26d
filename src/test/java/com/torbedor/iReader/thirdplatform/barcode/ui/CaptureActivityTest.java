/*
 * Runs the barcode scanner screen under Robolectric with a faked camera and checks what each kind
 * of scanned content leads to. Each test first writes a picture with `camera`, then builds the
 * activity with `scan`, then steps the main looper with `waitFor` until the expected activity
 * start, dialog or toast shows up. `scan` sets `controller` and `scanner`. `tearDown` uses both
 * and clears the picture property, so every test has to call `scan`. The cases cover plain text,
 * links, Wi-Fi transfer links, EAN-13 barcodes, codes looked up on the base class's local server,
 * the torch button and a refused camera permission.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.online.ui.booklist.BookListTestBase;
import com.torbedor.iReader.thirdplatform.barcode.widget.TitleTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import com.torbedor.iReader.online.ui.ActivityOnline;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest extends BookListTestBase {
    /**
     * Set by `scan` and torn down in `tearDown`; a test that skipped `scan` would leave it null
     * there.
     */
    private ActivityController<CaptureActivity> controller;
    private CaptureActivity scanner;

    /** What the camera sees: a white picture of the screen's size with the code in its middle. */
    private static void camera(BitMatrix code) throws Exception {
        // The picture matches the display size, so the code sits where the scanner would see it on
        // a real screen.
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap picture = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        // A null code skips the loop and leaves an all-white frame with nothing to decode.
        for (int y = 0; code != null && y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Centers the code. For example, a 150-wide QR code on a 320-pixel-wide
                    // display starts at x = (320 - 150) / 2 = 85.
                    picture.setPixel((dm.widthPixels - code.getWidth()) / 2 + x, (dm.heightPixels - code.getHeight()) / 2 + y, Color.BLACK);
                }
            }
        }
        // Each call writes a new temp file and repoints the property, so calling it mid-test
        // changes what later frames show.
        File file = File.createTempFile("camera", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("camera.picture", file.getPath());
    }

    private static BitMatrix qr(String text) throws Exception {
        // Encodes the text as a 150 × 150 module matrix; `camera` draws one pixel per set module.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 150, 150);
    }

    private void scan(boolean cameraAllowed) {
        if (cameraAllowed) {
            // Without this grant, the activity has to ask for the camera, which
            // `refusedCameraClosesScanner` relies on.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        scanner = controller.get();
        // Reports the fake surface as changed to 320 × 470, which stands in for the preview
        // surface becoming ready.
        shadowOf(scanner.mSurface).getFakeSurfaceHolder().emitSurfaceChanged(0, 320, 470);
    }

    /** Lets the main looper run, 50 ms a step, until done or 10 s have passed. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is in real time because decoding happens on another thread that looper
        // idling alone does not advance.
        long end = System.currentTimeMillis() + 10000;
        // Ends silently on timeout; the assertion after the call then reports the failure.
        while (!done.call() && System.currentTimeMillis() < end) {
            // The real sleep gives the decode thread time to work. `idleFor` then runs main-looper
            // messages posted within the next 50 ms of fake time.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static Intent nextStarted() {
        // Pops the intent, so a second call returns the next start or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        System.clearProperty("camera.picture");
    }

    @Test
    public void frameWithoutCodeKeepsScanningUntilPlainTextShowsInResult() throws Exception {
        camera(null);
        scan(true);
        // Waits a full real second with a blank frame to show that no result or state change comes
        // from it.
        long second = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > second);
        assertNull(nextStarted());
        assertEquals(CaptureActivity.ScanState.PREVIEW, scanner.mCurrentState);

        camera(qr("Hello, scanner"));
        // A one-element array lets the lambda hand the popped intent back out.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(ResultActivity.class.getName(), started[0].getComponent().getClassName());
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, started[0]).setup().get();
        TextView text = result.findViewById(R.id.tvResult);
        assertEquals("Hello, scanner", text.getText().toString());
        // The title is assumed to be the first child of the result text's parent.
        TitleTextView title = (TitleTextView) ((ViewGroup) text.getParent()).getChildAt(0);
        assertEquals(result.getColor(R.color.public_title), title.getCurrentTextColor());
    }

    @Test
    public void linkOpensInBrowserAfterConfirm() throws Exception {
        camera(qr("https://example.com/book?id=7"));
        scan(true);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("https://example.com/book?id=7"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the button click posts before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/book?id=7", browser.getDataString());
    }

    @Test
    public void wifiTransferLinkSaysItsPluginIsMissing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        camera(qr("http://127.0.0.1:8080/wifisendbook"));
        scan(true);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(scanner.getString(R.string.plugin_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productBarcodeOpensBarcodePage() throws Exception {
        // A 190 × 80 EAN-13 matrix of the given 13 digits.
        camera(new EAN13Writer().encode("9787020002207", BarcodeFormat.EAN_13, 190, 80));
        scan(true);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(ActivityOnline.class.getName(), started[0].getComponent().getClassName());
        // The ISBN is expected as the last query parameter of the page URL.
        assertTrue(started[0].getStringExtra("url").endsWith("&isbn=9787020002207"));
    }

    /** A code issued by the local server: its id is looked up there. */
    private BitMatrix serverQr(String id) throws Exception {
        // `server` comes from `BookListTestBase`; the path and `id` decide the server's reply.
        return qr("http://127.0.0.1:" + server.getPort() + "/qr?ca=qr.Books&id=" + id);
    }

    @Test
    public void serverQrBooksAreDownloadedToShelf() throws Exception {
        camera(serverQr("q01"));
        scan(true);
        // Waits for the dialog whose message ends with this suffix, not just any dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("书架吗？"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("扫描到《浮生六记》等2本书，加入书架吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File book = new File(PATH.getBookDir() + "世说新语.txt");
        // The download runs off the main thread, so the test polls until the file appears.
        waitFor(book::exists);
        assertEquals("《世说新语》\n刘义庆\n", new String(Files.readAllBytes(book.toPath()), UTF_8));
        assertNotNull(DBAdapter.getInstance().queryBookUrl(book.getPath()));
        assertEquals("《世说新语》已加入书架", ShadowToast.getTextOfLatestToast());
        // The scanner hands result code 10 back to its caller and closes after adding the books.
        assertEquals(10, shadowOf(scanner).getResultCode());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void serverErrorShowsItsMessageAndScanningGoesOn() throws Exception {
        camera(serverQr("q02"));
        scan(true);
        // For id `q02` the server answers with an error that the scanner shows as a toast.
        waitFor(() -> "二维码已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("二维码已过期", ShadowToast.getTextOfLatestToast());
        // Swapping in a new picture proves the scanner went back to decoding after the error.
        camera(qr("next"));
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals("next", started[0].getStringExtra("content"));
    }

    @Test
    public void torchButtonSwitchesLabel() throws Exception {
        camera(null);
        scan(true);
        // Each click toggles the torch, and the label flips between the close and open strings.
        scanner.mRLFlashLight.performClick();
        assertEquals(scanner.getString(R.string.close), scanner.mTvSwitch.getText().toString());
        scanner.mRLFlashLight.performClick();
        assertEquals(scanner.getString(R.string.open), scanner.mTvSwitch.getText().toString());
    }

    @Test
    public void refusedCameraClosesScanner() throws Exception {
        scan(false);
        // Feeds a denied camera result straight into the activity instead of going through a
        // system prompt.
        scanner.onRequestPermissionsResult(5, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(scanner.getString(R.string.zz_tip_msg_permission_request_camera), shadowOf(tip).getMessage().toString());
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        // The decode thread is expected to be released once the scanner closes.
        assertNull(scanner.mDecodeThread);
    }
}
