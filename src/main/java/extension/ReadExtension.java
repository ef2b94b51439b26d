package extension;

public class ReadExtension {
}
