package ue;

/** A call from a web page's script to the app, with its JSON argument. */
public interface JsInvokeCallback {
    void onInvoke(String json);
}
