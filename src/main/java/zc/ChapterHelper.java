package zc;

public class ChapterHelper {
}
