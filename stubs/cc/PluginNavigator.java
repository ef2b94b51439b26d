package cc;

import android.app.Activity;
import android.os.Bundle;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import web.WebPageOpener;

/**
 * Stand-in for the plugin host: no plugin is installed here, so a plugin page opens nothing and says so; a web address
 * opens in the app's web page screen.
 */
public class PluginNavigator {
    private static final String TAG = "PluginNavigator";

    public static String getFragmentPath(String name) {
        return "plugin://" + name;
    }

    public static void startPluginFragment(boolean anim, Activity activity, String path, Bundle bundle, int requestCode, boolean check) {
        notInstalled(path);
    }

    /** A page of a plugin (plugin://plugin/Page). */
    public static void startPage(Activity activity, String path, Bundle bundle, int requestCode, boolean check) {
        notInstalled(path);
    }

    /** A web address in the plugin host's browser page: here the app's web page screen (the bundle's url and postData). */
    public static void openUrl(boolean anim, Activity activity, String url, Bundle bundle, int requestCode, boolean check) {
        WebPageOpener.open(activity, url, false, bundle);
    }

    /** The book's page in the book store plugin. */
    public static void openBook(boolean anim, Activity activity, int bookId, Bundle bundle, int requestCode, boolean check) {
        notInstalled("book " + bookId);
    }

    private static void notInstalled(String page) {
        LOG.E(TAG, "no plugin for " + page);
        APP.showToast(R.string.plugin_not_installed);
    }
}
