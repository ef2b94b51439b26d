package fa;

import com.torbedor.iReader.app.URL;

/**
 * Turns the app's server paths ("/...") into full addresses of the server this machine talks to (see
 * {@link URL#getServerBase()}); any other address (javascript:, file:, a full http address) is left as it is.
 */
public class UrlRewriter {
    private static final UrlRewriter INSTANCE = new UrlRewriter();

    public static UrlRewriter getInstance() {
        return INSTANCE;
    }

    public String rewrite(String url) {
        if (url != null && url.startsWith("/") && !url.startsWith("//")) {
            return URL.getServerBase() + url;
        }
        return url;
    }
}
