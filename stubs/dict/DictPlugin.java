package dict;

import bc.PluginUpdateCheck;

/**
 * Stand-in for the first dictionary plugin ("plugin_dict"): built in and installed (version 1.0); its
 * dictionary is DictWrapper's word list.
 */
public class DictPlugin extends PluginUpdateCheck {
    public static final String NAME = "plugin_dict";

    public DictPlugin() {
        super(NAME);
        installBuiltIn(1.0);
    }
}
