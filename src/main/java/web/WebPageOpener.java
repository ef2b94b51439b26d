package web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.ActivityOnline;

/** Opens a url in the app's web page screen (ActivityOnline). */
public class WebPageOpener {

    /** isFinish also closes the screen that opens it. */
    public static void open(Activity activity, String url, boolean isFinish) {
        open(activity, url, isFinish, (Bundle) null);
    }

    /** As open(activity, url, isFinish); with animate the page slides in from the bottom. */
    public static void open(Activity activity, String url, boolean isFinish, boolean animate) {
        open(activity, url, isFinish);
        if (animate) {
            activity.overridePendingTransition(com.syhzx.txtFree.R.anim.slide_in_bottom_500, 0);
        }
    }

    /** As open(activity, url, isFinish), with the extras handed to the page screen. */
    public static void open(Activity activity, String url, boolean isFinish, Bundle extras) {
        // a path is a page of the app's server
        Intent intent = new Intent(activity, ActivityOnline.class).putExtra("url", url.startsWith("/") ? URL.getServerBase() + url : url);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        if (isFinish) {
            activity.finish();
        }
    }

    /** Opens the page over the current screen, under the title (none when empty). */
    public static void open(String url, String title) {
        Bundle extras = new Bundle();
        extras.putString("title", title);
        open(APP.getCurrActivity(), url, false, extras);
    }
}
