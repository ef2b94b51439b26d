package cc;

import android.app.Activity;
import android.os.Bundle;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

/** Stand-in for the plugin host: no plugin is installed here, so a plugin page opens nothing and says so. */
public class PluginNavigator {
    public static String getFragmentPath(String name) {
        return "plugin://" + name;
    }

    public static void startPluginFragment(boolean anim, Activity activity, String path, Bundle bundle, int requestCode, boolean check) {
        LOG.E("PluginNavigator", "no plugin for " + path);
        APP.showToast(R.string.plugin_not_installed);
    }
}
