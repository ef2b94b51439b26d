package plugins;

public class PluginBase {
}
