package dict;

public class DictPlugin {
}
