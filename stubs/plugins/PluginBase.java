package plugins;

import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.tools.FILE;

/**
 * Stand-in for the plugin host's record of a plugin (plugins are packages downloaded at run time, which can't
 * be had here): no plugin is installed, except the built-in stand-ins that install themselves (the
 * dictionaries), which write their plugin.meta into the plugin's folder as an installed plugin has it.
 */
public class PluginBase {

    /** What a plugin's plugin.meta says: its version. */
    public static class PluginMeta {
        private final double version;

        public PluginMeta(double version) {
            this.version = version;
        }

        public double getVersion() {
            return version;
        }
    }

    protected final String mName;
    /** null while the plugin is not installed */
    protected PluginMeta mMeta;

    public PluginBase(String name) {
        mName = name;
    }

    /** Installed, at minVersion or later. */
    public boolean isInstall(double minVersion, boolean checkFiles) {
        return mMeta != null && mMeta.getVersion() >= minVersion;
    }

    /** The installed version, 0 when not installed. */
    public double getCurrVersion() {
        return mMeta == null ? 0 : mMeta.getVersion();
    }

    public PluginMeta getPluginMeta() {
        return mMeta;
    }

    /** Installed, and older than newestVersion. */
    public boolean hasUpdate(double newestVersion) {
        return mMeta != null && mMeta.getVersion() < newestVersion;
    }

    /** Installs a built-in stand-in at the given version. */
    protected void installBuiltIn(double version) {
        mMeta = new PluginMeta(version);
        String metaPath = PluginUtil.getPlugDir(mName) + "plugin.meta";
        if (!FILE.isExist(metaPath)) {
            FILE.writeFile(("version=" + version).getBytes(), metaPath);
        }
    }
}
