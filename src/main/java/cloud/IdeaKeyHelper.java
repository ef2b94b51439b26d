package cloud;

public class IdeaKeyHelper {
}
