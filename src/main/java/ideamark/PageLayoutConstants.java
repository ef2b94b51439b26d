package ideamark;

/** The heights (dp) of the header and footer bands of a reading page, as the reader sets them for the book open. */
public class PageLayoutConstants {
    public static int headerHeight = 1;
    public static int footerHeight = 1;
}
