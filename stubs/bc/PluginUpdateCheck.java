package bc;

import plugins.PluginBase;

/**
 * Stand-in for the plugin host's update check of a plugin (see PluginBase: nothing is installed, so there is
 * nothing to update).
 */
public class PluginUpdateCheck extends PluginBase {

    public PluginUpdateCheck(String name) {
        super(name);
    }
}
