package cloud;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.net.HttpChannel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.pay.FeeTaskManager;
import cache.ChapterFeeCache;
import http.HttpEvent;
import http.HttpEventListener;
import task.TaskCallback;
import task.TaskResult;
import uc.ChapterJumpParam;
import w9.ChapDownloadManager;
import w9.ReaderMessage;

/**
 * Paid chapters of serialized EPUBs, through the server (the pay stand-in, which answers "not bought"): orders a
 * chapter, asks for a chapter's read order, buys and downloads chapter packs, downloads single chapters. Results
 * go to the caller's callback, or to the reader in front as messages (90071 a read order, 920005 a failed order,
 * 920018 a chapter pack).
 */
public class BookCloudManager {
    private static BookCloudManager sInstance;

    private HttpChannel mOrder;
    private boolean mChanged;

    /** Cancelling the order progress dialog stops the order and closes the dialog. */
    public static class OrderCancelListener implements APP.CancelCallback {
        @Override
        public void onCancel(Object param) {
            getInstance().cancelOrder();
            APP.hideProgressDialog();
        }
    }

    /** Told with the server's JSON answer, or null when there was none. */
    private interface Answer {
        void onAnswer(JSONObject json);
    }

    public static synchronized BookCloudManager getInstance() {
        if (sInstance == null) {
            sInstance = new BookCloudManager();
        }
        return sInstance;
    }

    /** Whether bought or downloaded books changed since the reader last looked. */
    public boolean isChanged() {
        return mChanged;
    }

    public void setChanged(boolean changed) {
        mChanged = changed;
    }

    /** Asks the server; the request counts as a fee task until it is answered. */
    private static HttpChannel ask(String url, final Answer answer) {
        final HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object data) {
                FeeTaskManager.getInstance().remove(channel);
                JSONObject json = null;
                if (eventType == HttpChannel.EVENT_DATA) {
                    try {
                        json = new JSONObject((String) data);
                    } catch (JSONException e) {
                        json = null;
                    }
                }
                answer.onAnswer(json);
            }
        });
        FeeTaskManager.getInstance().add(channel);
        channel.getUrlString(url);
        return channel;
    }

    /**
     * Orders the chapter. The callback (or, without one, the reader through message 920005 or 920004) learns
     * whether it was bought; data is the server's message.
     */
    public void order(final int bookId, final int chapterId, final TaskCallback callback, boolean autoOrder) {
        cancelOrder();
        mOrder = ask(URL.appendURLParam(URL.URL_CHAP_ORDER + bookId + "&cid=" + chapterId + "&auto=" + (autoOrder ? 1 : 0)),
                new Answer() {
                    @Override
                    public void onAnswer(JSONObject json) {
                        mOrder = null;
                        boolean bought = json != null && json.optInt("code", -1) == 0 && json.optBoolean("bought");
                        String msg = json == null ? "" : json.optString("msg", "");
                        if (bought) {
                            mChanged = true;
                        }
                        if (callback != null) {
                            TaskCallback.finish(callback, new TaskResult(bought ? 0 : 1, msg), bought, msg);
                        } else {
                            APP.hideProgressDialog();
                            ReaderMessage.send(bought ? 920004 : 920005, msg);
                        }
                    }
                });
    }

    public void cancelOrder() {
        if (mOrder != null) {
            mOrder.cancel();
            FeeTaskManager.getInstance().remove(mOrder);
            mOrder = null;
        }
    }

    /**
     * Asks for the chapter's key and read order: the order goes to the reader (message 90071); the callback
     * learns whether a key came (the chapter may be read).
     */
    public void requestChapterToken(int bookId, int chapterId, final TaskCallback callback, boolean force) {
        ask(URL.appendURLParam(URL.URL_CHAP_TOKEN + bookId + "&cid=" + chapterId + "&force=" + (force ? 1 : 0)), new Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                JSONObject order = json == null ? null : json.optJSONObject("readOrder");
                if (order != null) {
                    ReadOrder readOrder = ReadOrder.parse(order);
                    ChapterFeeCache.getInstance().record(readOrder);
                    ReaderMessage.send(90071, readOrder);
                }
                boolean granted = json != null && json.optString("token", "").length() > 0;
                TaskCallback.finish(callback, new TaskResult(granted ? 0 : 1, json == null ? "no answer" : json.optString("msg", "")),
                        granted, json);
            }
        });
    }

    /**
     * Downloads one chapter (1-based file) of a serialized EPUB for the jump the reader makes once it is there; the
     * callback learns whether it arrived, with jumpParam as data. A silent download is one no dialog waits on.
     */
    public void downloadChapter(int bookId, int chapterId, final TaskCallback callback, boolean silent,
            final ChapterJumpParam jumpParam) {
        List<Integer> chapters = new ArrayList<>();
        chapters.add(chapterId);
        ChapterDownload download = new ChapterDownload(bookId, chapters, true);
        download.setCallback(new TaskCallback() {
            @Override
            public void onResult(TaskResult result, boolean success, Object data) {
                TaskCallback.finish(callback, result, success, jumpParam);
            }
        });
        download.start();
    }

    /**
     * Buys and downloads a chapter pack from info.startIndex on; the result goes to the reader as message 920018
     * with the info (endIndex below startIndex: nothing was bought), or 119 when the server did not answer. An
     * empty url goes on with the chapters already bought (info.assetInfo). layoutInfo: the name of the page layout in use.
     */
    public void startDownload(int type, String url, final ChapPackFeeInfo info, String layoutInfo,
            final CloudBookHelper.ChapterStyle style) {
        downloadPack(url, info, new TaskCallback() {
            @Override
            public void onResult(TaskResult result, boolean success, Object data) {
                if (success && style != null) {
                    style.onCatalogChanged();
                }
                // Any answer of the server (data) is a pack result, also "nothing bought"; no answer is a failure.
                ReaderMessage.send(data != null ? 920018 : 119, info);
            }
        }, null);
    }

    /** The same pack download, told to the callback and the progress listener. */
    public void download(int type, String url, ChapPackFeeInfo info, TaskCallback callback,
            ChapterDownload.ProgressListener listener) {
        downloadPack(url, info, callback, listener);
    }

    private void downloadPack(String url, final ChapPackFeeInfo info, final TaskCallback callback,
            final ChapterDownload.ProgressListener listener) {
        if (url == null || url.length() == 0) {
            downloadBought(info, callback, listener);
            return;
        }
        ask(url, new Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                if (json == null) {
                    TaskCallback.finish(callback, new TaskResult(1, "no answer"), false, null);
                    return;
                }
                info.assetInfo = json.optString("assetInfo", "");
                info.endIndex = json.optInt("endIndex", info.startIndex - 1);
                downloadBought(info, callback, listener);
            }
        });
    }

    /** Downloads the bought chapters (assetInfo ranges, 1-based) from startIndex to endIndex. */
    private void downloadBought(final ChapPackFeeInfo info, final TaskCallback callback,
            final ChapterDownload.ProgressListener listener) {
        List<Integer> chapters = new ArrayList<>();
        if (info.assetInfo != null) {
            for (String range : info.assetInfo.split(",")) {
                String[] ends = range.split("-");
                if (ends.length != 2) {
                    continue;
                }
                try {
                    int from = Math.max(Integer.parseInt(ends[0].trim()), info.startIndex);
                    int to = Math.min(Integer.parseInt(ends[1].trim()), info.endIndex);
                    for (int chapter = from; chapter <= to; chapter++) {
                        chapters.add(chapter);
                    }
                } catch (NumberFormatException e) {
                    // a malformed range buys nothing
                }
            }
        }
        if (chapters.isEmpty()) {
            TaskCallback.finish(callback, new TaskResult(1, "nothing bought"), false, info);
            return;
        }
        final ChapterDownload.ProgressListener bookListener =
                ChapDownloadManager.getInstance().getProgressListener(String.valueOf(info.bookId));
        ChapterDownload download = new ChapterDownload(info.bookId, chapters, true);
        download.setProgressListener(new ChapterDownload.ProgressListener() {
            @Override
            public void onEventProgress(ChapterDownload.ProgressInfo progress, boolean finished) {
                if (listener != null) {
                    listener.onEventProgress(progress, finished);
                }
                if (bookListener != null) {
                    bookListener.onEventProgress(progress, finished);
                }
            }
        });
        download.setCallback(new TaskCallback() {
            @Override
            public void onResult(TaskResult result, boolean success, Object data) {
                if (success) {
                    mChanged = true;
                }
                // A chapter that did not arrive ends the pack as a failure (no answer), so it is not retried at once.
                TaskCallback.finish(callback, result, success, success ? info : null);
            }
        });
        download.start();
    }

    /** The book's catalogue may have changed: the catalogue showing it refreshes. */
    public void refresh(String bookId, CloudBookHelper.ChapterStyle style) {
        if (style != null) {
            style.onCatalogChanged();
        }
    }
}
