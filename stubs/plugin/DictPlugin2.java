package plugin;

public class DictPlugin2 {
}
