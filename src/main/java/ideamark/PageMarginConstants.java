package ideamark;

/** The top and bottom margins (dp) of a reading page and its line spacing, as the reader sets them for the book open. */
public class PageMarginConstants {
    public static int topMargin = 1;
    public static int bottomMargin = 1;
    public static int lineSpacing = 4;
}
