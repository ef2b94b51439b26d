/*
 * Requests a book's VIP facts on a new HttpChannel for each call. Success, with the parsed info,
 * is reported only for a data event whose text parses as a JSON object. Every other event, and
 * unreadable text, reports failure.
 */
package vipbook;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import org.json.JSONException;
import org.json.JSONObject;

import http.HttpEvent;
import http.HttpEventListener;
import vip.VipUrls;
import vipbookbean.VipBookInfo;

/** Loads a book's VIP facts from the server. */
public class VipBookInfoLoader {
    public interface Callback {
        void onLoadSuccess(VipBookInfo info);

        void onLoadFail();
    }

    public void load(String bookId, final Callback callback) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object data) {
                if (eventType == HttpChannel.EVENT_DATA) {
                    try {
                        callback.onLoadSuccess(VipBookInfo.parse(new JSONObject((String) data)));
                        return;
                    } catch (JSONException e) {
                        // an unreadable answer counts as a failed load
                    }
                }
                callback.onLoadFail();
            }
        });
        // The id is appended to the path before appendURLParam runs; for example, id 123 gives
        // /vip/book_info?bid=123.
        channel.getUrlString(URL.appendURLParam(VipUrls.VIP_BOOK_INFO_URL + bookId));
    }
}
