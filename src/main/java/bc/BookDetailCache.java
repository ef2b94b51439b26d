package bc;

import dictplugin.DictPluginHelper;
import plugins.PluginBase;

/** The reader's dictionary plugin ("plugin_dict2"): it is initialised once the plugin is ready. */
public interface BookDetailCache extends DictPluginHelper {

    /** Installed, at minVersion or later. */
    boolean isInstall(double minVersion, boolean checkFiles);

    void initDict();

    /** the installed plugin's meta (version), null when not installed */
    PluginBase.PluginMeta getPluginInfo();
}
