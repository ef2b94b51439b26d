package bc;

public class PluginUpdateCheck {
}
