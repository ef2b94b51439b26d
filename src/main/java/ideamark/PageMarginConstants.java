package ideamark;

public class PageMarginConstants {
}
