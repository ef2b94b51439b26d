package ue;

/** Gets the answer a web page (a fee page) gives back: JSON text. */
public interface WebUrlCallback {
    void onUrlResult(String url);
}
