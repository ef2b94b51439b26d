/*
 * Encodes a parameter map as a UTF-8 form body and posts it on the task's own channel. The
 * channel's events go to the callback with their source dropped, so only the event type and data
 * arrive.
 */
package http;

import com.torbedor.net.HttpChannel;

import net.HttpCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a parameter map as a form POST and hands the answer to a {@link HttpCallback} (0 = failed, 5 = body).
 */
public class HttpTask {
    private final HttpChannel mChannel = new HttpChannel();

    public HttpTask(final HttpCallback callback) {
        mChannel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object data) {
                callback.onHttpEvent(eventType, data);
            }
        });
    }

    public void send(String url, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // '&' precedes every pair but the first, so {a=1, b="x y"} becomes "a=1&b=x+y". A
                // null value is sent as an empty one.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            mChannel.postData(url, body.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this only wraps a checked exception as an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
