package aa;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import http.HttpEvent;
import http.HttpEventListener;
import task.TaskCallback;
import task.TaskResult;

/** Downloads the shared resources (fonts, styles) of a serialized EPUB from the server to a file. */
public class EpubResDownloadTask {
    private final String mUrl;
    private final String mPath;

    /** url: the resource address of the book (bookId) on the server, a path of com.torbedor.iReader.app.URL. */
    public EpubResDownloadTask(int bookId, String url, String path) {
        mUrl = url;
        mPath = path;
    }

    /** Downloads; the callback gets (null, whether the file was written, the file path). */
    void run(final TaskCallback callback) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object data) {
                boolean written = eventType == HttpChannel.EVENT_DOWNLOADED;
                TaskCallback.finish(callback, new TaskResult(written ? 0 : 1, written ? null : "download failed"), written, mPath);
            }
        });
        channel.download(URL.appendURLParam(mUrl), mPath);
    }
}
