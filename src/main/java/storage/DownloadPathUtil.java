package storage;

import android.os.Environment;

/** Where the device's shared storage is. */
public class DownloadPathUtil {
    /** The storage root, ending with a separator. */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
