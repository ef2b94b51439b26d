package dictplugin;

public class DictPluginHelper {
}
