package bc;

/**
 * Stand-in for the plugin host's installer of a plugin by name (such as "plugin_tts"): plugin packages can't
 * be had here, so the plugin it stands for is not installed.
 */
public class PluginInstaller extends PluginUpdateCheck {

    public PluginInstaller(String name) {
        super(name);
    }
}
