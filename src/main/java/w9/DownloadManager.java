/*
 * addDownload writes the shelf row first, then start fetches the url into the path plus .tmp and
 * renames it to the real path on event 7. isDownloadComplete only checks that the real path
 * exists, so it turns true once that rename has happened. mRunning maps each file path to its
 * channel while the transfer runs. start uses that map to skip a second request for the same path,
 * and cancel and getDownloadInfo use it to find the transfer.
 */
package w9;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.net.HttpChannel;

import http.HttpEvent;
import http.HttpEventListener;

import java.io.File;
import java.util.HashMap;

/**
 * Books added to the shelf: each is a shelf row (DBAdapter) and a file downloaded beside it as
 * ".tmp" and renamed when complete.
 */
public class DownloadManager {
    private static DownloadManager sInstance;
    private final HashMap<String, HttpChannel> mRunning = new HashMap<>();

    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    public boolean hasBook(String filePath) {
        return DBAdapter.getInstance().queryBookUrl(filePath) != null;
    }

    public boolean isDownloadComplete(String filePath) {
        return new File(filePath).exists();
    }

    public void addDownload(int type, String filePath, int chapter, String key, String url, HashMap<String, Object> props) {
        // The row is inserted before the transfer starts, so resumeDownload can later read the url
        // back from it.
        DBAdapter.getInstance().insertBook(filePath, type, url);
        start(filePath, url);
    }

    public void resumeDownload(String filePath) {
        start(filePath, DBAdapter.getInstance().queryBookUrl(filePath));
    }

    /** The state of the file's download while it runs, else null. */
    public DOWNLOAD_INFO getDownloadInfo(String filePath) {
        if (!mRunning.containsKey(filePath)) {
            return null;
        }
        DOWNLOAD_INFO info = new DOWNLOAD_INFO();
        // Only the status is set; the sizes keep their defaults.
        info.downloadStatus = 1;
        return info;
    }

    /** Stops the file's download; the shelf row stays, resumeDownload starts it again. */
    public void cancel(String filePath) {
        // The entry is removed before cancelling, so start can begin this path again right away.
        HttpChannel http = mRunning.remove(filePath);
        if (http != null) {
            http.cancel();
        }
    }

    private void start(final String filePath, String url) {
        if (mRunning.containsKey(filePath)) {
            return;
        }
        HttpChannel http = new HttpChannel();
        http.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object param) {
                // Events other than 7 and 0 leave the entry in place, so start keeps refusing to
                // restart this path.
                if (eventType == 7) {
                    new File(filePath + ".tmp").renameTo(new File(filePath));
                    mRunning.remove(filePath);
                } else if (eventType == 0) {
                    // No rename happens here, so the .tmp file is left where it is.
                    mRunning.remove(filePath);
                }
            }
        });
        mRunning.put(filePath, http);
        http.download(url, filePath + ".tmp");
    }
}
