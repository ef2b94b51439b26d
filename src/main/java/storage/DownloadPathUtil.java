package storage;

import android.os.Environment;

import com.torbedor.iReader.app.APP;

import java.io.File;

/** Where the device's shared storage is, and the app's own downloads (plugins, fonts). */
public class DownloadPathUtil {
    /** The storage root, ending with a separator. */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The folder of the app's own downloads (plugins, fonts), ending with a separator. */
    public static String getDownloadDir() {
        return APP.getAppContext().getFilesDir() + File.separator + "download" + File.separator;
    }
}
