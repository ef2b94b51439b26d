package ya;

public class ChapterGraphManager {
}
