package web;

import android.app.Activity;
import android.content.Intent;

/** Opens a url in the app's web page screen. */
public class WebPageOpener {

    /** isFinish also closes the screen that opens it. */
    public static void open(Activity activity, String url, boolean isFinish) {
        activity.startActivity(new Intent(activity, WebPageActivity.class).putExtra("url", url));
        if (isFinish) {
            activity.finish();
        }
    }
}
