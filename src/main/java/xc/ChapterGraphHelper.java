package xc;

public class ChapterGraphHelper {
}
