package com.syhzx.txtFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.stub.BookListServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (README): launches the manifest's LAUNCHER (with -Dstart.file=BOOK as the app
 * is opened on a book file: ACTION_VIEW of it), or the activity that -Dstart.activity names with the string extras
 * of -Dstart.extras (key=value,key=value), follows the screens that it opens, prints the last toast, a dialog that
 * is showing (title, message, buttons) and the last screen's view tree (a view that draws its own text: its
 * description) and writes its PNG to -Dstart.png (target/start.png). The local book-list server (stubs/) runs
 * meanwhile on a free port, which the URL setting points at; the device's storage is mounted (in the folder
 * -Dstart.storage names, else an empty one). As a user who accepts them, the start grants the permissions that the
 * manifest asks for, and it brings up each SurfaceView's surface.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        BookListServer server = BookListServer.start(0);
        // the device's shared storage is there (the local file screens read it): -Dstart.storage names its folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (System.getProperty("start.storage") != null) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("start.storage")));
        }
        RuntimeEnvironment.getApplication().getSharedPreferences(URL.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(URL.KEY_SERVER_PORT, server.getPort()).commit();
        String[] permissions = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (System.getProperty("start.file") != null) {
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(System.getProperty("start.file"))), "text/plain");
        }
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
            name = launcher.activityInfo.name;
        }
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Activity activity = launch(Class.forName(name).asSubclass(Activity.class), intent);
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("opens " + next.getComponent().getClassName());
            activity = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        View decor = activity.getWindow().getDecorView();
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            StringBuilder line = new StringBuilder("dialog \"").append(shadowOf((AlertDialog) dialog).getTitle())
                    .append("\" \"").append(shadowOf((AlertDialog) dialog).getMessage()).append('"');
            for (int which : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    line.append(" [").append(button.getText()).append(']');
                }
            }
            System.out.println(line);
        }
        System.out.println("screen " + activity.getClass().getName() + (activity.isFinishing() ? " (closed)" : ""));
        print(decor, "");
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String png = System.getProperty("start.png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + png);
        server.stop();
    }

    /** Starts the activity and lets the main looper run until it has settled (background work included). */
    static <T extends Activity> T launch(Class<T> cls, Intent intent) throws InterruptedException {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        showSurfaces(activity.getWindow().getDecorView());
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return activity;
    }

    /** What the device does for a SurfaceView on the screen: its surface comes up, sized as the view. */
    private static void showSurfaces(View view) {
        if (view instanceof SurfaceView) {
            shadowOf((SurfaceView) view).getFakeSurfaceHolder().emitSurfaceChanged(0, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view.getContentDescription() != null) {
            // a view that draws its own text (the reader's page) describes it
            line.append(" \"").append(view.getContentDescription()).append('"');
        }
        line.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
