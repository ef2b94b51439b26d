package http;

/**
 * Listener of a {@link com.torbedor.net.HttpChannel}, called on the main thread: event 0 = failed, 5 = body
 * (String), 7 = download written (the file path).
 */
public interface HttpEventListener {
    void onHttpEvent(HttpEvent event, int eventType, Object data);
}
