package dict;

public class NewDictPlugin {
}
