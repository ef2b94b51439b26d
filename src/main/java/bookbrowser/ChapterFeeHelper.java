package bookbrowser;

public class ChapterFeeHelper {
}
