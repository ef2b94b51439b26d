package aa;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.net.HttpChannel;

import org.json.JSONException;
import org.json.JSONObject;

import app.pay.FeeTaskManager;
import cache.ChapterFeeCache;
import http.HttpEvent;
import http.HttpEventListener;
import task.TaskCallback;
import task.TaskResult;
import w9.ReaderMessage;

/**
 * Chapter keys (DRM tokens) from the server, and the outcome of the last purchase made on the fee screen (an
 * auto-order choice, a bought book downloaded), which the reader takes once when it comes back. The pay
 * stand-in sells nothing, so no key is granted and no purchase outcome arrives.
 */
public class ChapterFeeManager {
    private static ChapterFeeManager sInstance;

    private HttpChannel mRequest;
    private boolean mHasResult;
    private boolean mAutoOrder;
    private boolean mDownloaded;
    private String mFilePath;
    private String mDownloadUrl;

    public static synchronized ChapterFeeManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChapterFeeManager();
        }
        return sInstance;
    }

    /**
     * Asks for the chapter's key. The callback gets (null, true, the key) when it is granted, else (null, false,
     * the server's DrmResultInfo, or null when it did not answer); a read order in the answer goes to the reader
     * (message 90071).
     */
    public void request(ChapterFeeRequest request, final TaskCallback callback) {
        if (mRequest != null) {
            mRequest.cancel();
            FeeTaskManager.getInstance().remove(mRequest);
        }
        final HttpChannel channel = new HttpChannel();
        mRequest = channel;
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object data) {
                mRequest = null;
                FeeTaskManager.getInstance().remove(channel);
                JSONObject json = null;
                if (eventType == HttpChannel.EVENT_DATA) {
                    try {
                        json = new JSONObject((String) data);
                    } catch (JSONException e) {
                        json = null;
                    }
                }
                if (json != null && json.optJSONObject("readOrder") != null) {
                    ReadOrder order = ReadOrder.parse(json.optJSONObject("readOrder"));
                    ChapterFeeCache.getInstance().record(order);
                    ReaderMessage.send(90071, order);
                }
                String token = json == null ? "" : json.optString("token", "");
                if (token.length() > 0) {
                    TaskCallback.finish(callback, new TaskResult(0, null), true, token);
                } else {
                    TaskCallback.finish(callback, new TaskResult(1, json == null ? "no answer" : json.optString("msg", "")), false,
                            json == null ? null : DrmResultInfo.parse(json));
                }
            }
        });
        FeeTaskManager.getInstance().add(channel);
        channel.getUrlString(URL.appendURLParam(URL.URL_CHAP_TOKEN + request.bookId + "&cid=" + request.chapterId
                + "&checkFee=" + (request.checkFee ? 1 : 0)));
    }

    /** Whether a purchase outcome waits to be taken. */
    public boolean hasResult() {
        return mHasResult;
    }

    public boolean isAutoOrder() {
        return mAutoOrder;
    }

    /** Whether the purchase downloaded a book (to getFilePath(), from getDownloadUrl()). */
    public boolean isDownloaded() {
        return mDownloaded;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    /** Drops the purchase outcome. */
    public void clearResult() {
        mHasResult = false;
        mAutoOrder = false;
        mDownloaded = false;
        mFilePath = null;
        mDownloadUrl = null;
    }

    /** Drops the purchase outcome and stops a key request that still runs. */
    public void reset() {
        clearResult();
        if (mRequest != null) {
            mRequest.cancel();
            FeeTaskManager.getInstance().remove(mRequest);
            mRequest = null;
        }
    }
}
