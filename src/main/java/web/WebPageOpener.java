package web;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.app.URL;

/** Opens a url in the app's web page screen. */
public class WebPageOpener {

    /** isFinish also closes the screen that opens it. */
    public static void open(Activity activity, String url, boolean isFinish) {
        // a path is a page of the app's server
        activity.startActivity(new Intent(activity, WebPageActivity.class).putExtra("url", url.startsWith("/") ? URL.getServerBase() + url : url));
        if (isFinish) {
            activity.finish();
        }
    }
}
