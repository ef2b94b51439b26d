package w9;

import android.os.Bundle;
import android.os.Message;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.net.HttpChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import cloud.ChapterDownload;
import http.HttpEvent;
import http.HttpEventListener;

/**
 * Downloads single chapters of online books from the server into PATH.getChapPathName, for the reader in front:
 * progress goes to it as message 121 (a DOWNLOAD_INFO under "downloadInfo"), the end as 111 (done) or 112
 * (failed) with the chapter path. Mode 0 is a chapter the reader waits for, 1 one fetched ahead in the
 * background. Also keeps per book the listener of that book's batch chapter downloads.
 */
public class ChapDownloadManager {
    private static ChapDownloadManager sInstance;

    private final HashMap<String, Task> mTasks = new HashMap<>();
    private final HashMap<String, ChapterDownload.ProgressListener> mListeners = new HashMap<>();

    private static class Task {
        int bookId;
        int mode;
        String url;
        HttpChannel channel;
        DOWNLOAD_INFO info;
    }

    public static synchronized ChapDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChapDownloadManager();
        }
        return sInstance;
    }

    /** Makes the folder the book's chapters go to. */
    public void prepare(int bookId, int mode) {
        new File(PATH.getChapPathName(bookId, 0)).getParentFile().mkdirs();
    }

    /** Starts the chapter's download (unless it runs already) and returns its address, the key cancel takes. */
    public String download(int bookId, int chapId, int mode) {
        final String path = PATH.getChapPathName(bookId, chapId);
        Task running = mTasks.get(path);
        if (running != null) {
            return running.url;
        }
        final Task task = new Task();
        task.bookId = bookId;
        task.mode = mode;
        task.url = URL.appendURLParam(URL.URL_CHAP_DOWNLOAD + bookId + "&cid=" + chapId);
        task.info = new DOWNLOAD_INFO(path, task.url);
        task.info.downloadStatus = DOWNLOAD_INFO.STATUS_RUNNING;
        task.channel = new HttpChannel();
        task.channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object data) {
                mTasks.remove(path);
                if (eventType == HttpChannel.EVENT_DOWNLOADED) {
                    task.info.fileTotalSize = new File(path).length();
                    task.info.fileCurrSize = task.info.fileTotalSize;
                    task.info.downloadStatus = DOWNLOAD_INFO.STATUS_FINISHED;
                    sendProgress(task.info);
                    ReaderMessage.send(111, path);
                } else {
                    task.info.downloadStatus = DOWNLOAD_INFO.STATUS_FAILED;
                    ReaderMessage.send(112, path);
                }
            }
        });
        mTasks.put(path, task);
        sendProgress(task.info);
        task.channel.download(task.url, path);
        return task.url;
    }

    private static void sendProgress(DOWNLOAD_INFO info) {
        Message message = Message.obtain();
        message.what = 121;
        Bundle data = new Bundle();
        data.putSerializable("downloadInfo", info);
        message.setData(data);
        ReaderMessage.send(message);
    }

    /** Stops the download whose chapter path or address is key. */
    public void cancel(String key) {
        for (String path : new ArrayList<>(mTasks.keySet())) {
            Task task = mTasks.get(path);
            if (path.equals(key) || task.url.equals(key)) {
                task.channel.cancel();
                mTasks.remove(path);
            }
        }
    }

    /** Stops the book's downloads of that mode. */
    public void cancelBookTasks(int bookId, int mode) {
        for (String path : new ArrayList<>(mTasks.keySet())) {
            Task task = mTasks.get(path);
            if (task.bookId == bookId && task.mode == mode) {
                task.channel.cancel();
                mTasks.remove(path);
            }
        }
    }

    /** The listener told how the book's batch chapter downloads go (null to stop telling). */
    public void setProgressListener(String bookId, ChapterDownload.ProgressListener listener) {
        if (listener == null) {
            mListeners.remove(bookId);
        } else {
            mListeners.put(bookId, listener);
        }
    }

    public ChapterDownload.ProgressListener getProgressListener(String bookId) {
        return mListeners.get(bookId);
    }
}
