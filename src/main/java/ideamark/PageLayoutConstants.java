package ideamark;

public class PageLayoutConstants {
}
