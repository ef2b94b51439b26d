package bc;

/**
 * Stand-in for the plugin host's installer of a plugin by name: plugin packages can't be had here, so the
 * plugin it stands for is not installed, except the speech plugin ("plugin_tts"), whose engine is the
 * built-in speech stand-in (TTSPlayer): installed, at version 2.0.
 */
public class PluginInstaller extends PluginUpdateCheck {
    public static final String TTS = "plugin_tts";

    public PluginInstaller(String name) {
        super(name);
        if (TTS.equals(name)) {
            installBuiltIn(2.0);
        }
    }
}
