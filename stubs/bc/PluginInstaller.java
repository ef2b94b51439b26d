package bc;

public class PluginInstaller {
}
