package net;

/**
 * Answer of an {@link http.HttpTask}, delivered on the main thread: event 0 means the request failed, event 5
 * carries the response body as a String.
 */
public interface HttpCallback {
    void onHttpEvent(int event, Object data);
}
