package f7;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.extension.dialog.ListenerDialogEvent;

/**
 * Runtime permissions: asks the system, and after a refusal shows the permission tip that leads to
 * the app's settings page.
 */
public class UiHelper {
    private static AlertDialog sPermissionTip;
    private static String sTipMsg;
    private static Runnable sOnGranted, sOnRefused, sOnSettings, sOnCancel;

    public static boolean hasPermission(String permission) {
        return APP.getAppContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs onGranted at once when the permission is held, else asks the system. A refusal runs
     * onRefused when given, otherwise shows msg as the permission tip: confirm runs onSettings,
     * cancel runs onCancel.
     */
    public static void requestPermission(String pos, String permission, String msg, Runnable onGranted,
                                         Runnable onRefused, Runnable onSettings, Runnable onCancel) {
        if (hasPermission(permission)) {
            onGranted.run();
            return;
        }
        sTipMsg = msg;
        sOnGranted = onGranted;
        sOnRefused = onRefused;
        sOnSettings = onSettings;
        sOnCancel = onCancel;
        APP.getCurrActivity().requestPermissions(new String[]{permission}, Integer.parseInt(pos));
    }

    public static void onRequestPermissionsResult(int[] grantResults) {
        if (sOnGranted == null) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sOnGranted.run();
        } else if (sOnRefused != null) {
            sOnRefused.run();
        } else {
            final Runnable onSettings = sOnSettings;
            final Runnable onCancel = sOnCancel;
            sPermissionTip = APP.showDialog(null, sTipMsg, R.array.alert_btn_d, new ListenerDialogEvent() {
                @Override
                public void onEvent(int key, Object msg, Object extra, int id) {
                    if (key == 1 && (Boolean) msg) {
                        onSettings.run();
                    } else {
                        onCancel.run();
                    }
                }
            }, null);
        }
        sOnGranted = null;
    }

    public static boolean isPermissionTipShowing() {
        return sPermissionTip != null && sPermissionTip.isShowing();
    }

    public static void hidePermissionTip() {
        if (sPermissionTip != null) {
            sPermissionTip.dismiss();
            sPermissionTip = null;
        }
    }

    public static void openPermissionSettings(Activity activity, String packageName) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)));
    }

    /** True when storage may be written; otherwise asks for it and returns false. */
    public static boolean checkStoragePermission(Activity activity) {
        if (hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        activity.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        return false;
    }
}
